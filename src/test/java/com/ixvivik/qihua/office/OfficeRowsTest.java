/*
 * Checks two read paths on the office fixture after signIn: the list of handlers on a car
 * application's detail, and the vehicle chooser with and without its type filter. Rows go in by
 * SQL before each screen opens and are read back by inflating adapter rows.
 */
package com.ixvivik.qihua.office;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.AppRun;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseVehicle;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Office rows as the screens read them: who handled an application, and the car pool by type. */
@RunWith(RobolectricTestRunner.class)
public class OfficeRowsTest {
    @Before
    public void start() throws Exception { AppRun.signIn("src/test/resources/office-server.sql", "13800000001", 7); }

    @Test
    public void aHandledApplicationListsWhoHandledIt() throws Exception {
        // my car application, which 王五 carried out on his phone: the car went out and came back
        sql("INSERT INTO qihua_flowinfo(ID,servID,sendname,crtime,flowtype,sendUser,sendFlag,reason,approvalUsers,exeuser,handlestate,startTime,endTime,useCarType,seeFlag)"
                + " VALUES(60,960,'张三','2026-12-15 08:00:00',1,101,1,'送材料','102','103',4,'2026-12-15 09:00:00','2026-12-15 12:00:00',1,1)");
        // 102 has already approved, and the flow is finished with handlestate 4.
        sql("INSERT INTO qihua_flowapproval(flowID,userid,sortorder,state) VALUES(60,102,0,1)");
        // Two handle rows by user 103 with key=value contents. The detail must list both, and its
        // first row must show the fixture's name for 103.
        sql("INSERT INTO qihua_flowhandle(flowID,userid,content,state,crtime) VALUES(60,103,'driver=104&car=A12345',2,'2026-12-15 08:30:00')");
        sql("INSERT INTO qihua_flowhandle(flowID,userid,content,state,crtime) VALUES(60,103,'km=20&cost=10&closetime=2026-12-15 12:10',1,'2026-12-15 12:10:00')");
        MyApplyActivity mine = open(MyApplyActivity.class, new Intent());
        ApplyCarDetailActivity detail = openRow(mine, R.id.list_apply, 1, ApplyCarDetailActivity.class);
        ListView handled = detail.findViewById(R.id.listView_inform);
        assertEquals(2, handled.getAdapter().getCount());
        assertEquals("王五", ((TextView) handled.getAdapter().getView(0, null, handled).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void theCarPoolIsFilteredByType() throws Exception {
        // A second car, with carType 2, next to the fixture's car.
        sql("INSERT INTO qihua_carinfo(carNumber,carType,carBrand,carModel,crtime,carState,kmValue,cardesc) VALUES('京C24680',2,'丰田','考斯特','2026-01-06 09:00:00',1,8000,'')");
        ChooseVehicle pool = open(ChooseVehicle.class, new Intent()); // as the arrange screen's plate row starts it
        ListView cars = pool.findViewById(R.id.list_choose_vehicle);
        assertEquals("京A12345 京C24680 ", plates(cars));
        Thread.sleep(1100);
        // The filter spinner sits inside the selctbox view, so it is looked up there.
        tap(pool.findViewById(R.id.selctbox).findViewById(R.id.qihua_spinner2));
        AdapterView<?> types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        types.performItemClick(null, 2, 2); // 接待用车
        idle(300);
        // After the type at position 2 is picked, only the car inserted with carType 2 remains
        // among the two tracked plates.
        assertEquals("京C24680 ", plates(cars));
    }

    /** The plates the pool lists, of this data's cars (a car another test added on the server may join them). */
    private static String plates(ListView cars) {
        // Inflates each data row with a null convertView and keeps only the two known plates, each
        // followed by a space. For example, both present give "京A12345 京C24680 ".
        StringBuilder sb = new StringBuilder();
        for (int i = cars.getHeaderViewsCount(); i < cars.getAdapter().getCount() - cars.getFooterViewsCount(); i++) {
            String plate = ((TextView) cars.getAdapter().getView(i, null, cars).findViewById(R.id.txtNmb)).getText().toString();
            if (plate.equals("京A12345") || plate.equals("京C24680")) sb.append(plate).append(' ');
        }
        return sb.toString();
    }
}
