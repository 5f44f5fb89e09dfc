/*
 * Backs the confirmation list of meeting participants, drawing each entry of the activity's
 * arrayList and keeping the activity's MapSelecet account set in step with row taps and number
 * choices. Colleagues (isincompany 0) get their UserInfor loaded from dbSevice on demand and
 * cached on the item. Each of them gets one radio row per number that is non-empty and allowed by
 * the native PhoneVisible check, while other entries show only a name and an account. Chosen radio
 * ids are kept per list position in selectedRadio, which getView restores and getSelectedTel reads
 * to build the member string. Adding is capped at eight accounts, and row taps and number picks
 * re-sync the activity's select-all checkbox.
 */
package com.ixvivik.qihua.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmationMeetingAdapter extends BaseAdapter {
	private ConfirmationMeetingInforAcitvity mAcitvity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Account compared in itemChecked: the row with this account is never toggled, and a tap on it
	 * only redraws the list.
	 */
	private UserInfor userInfor;
	private HashMap<Integer, String> tels = new HashMap<Integer, String>();
    /**
     * A row whose UserID equals this value gets the host label in getView.
     */
    private int MyUserID;

	/**
	 * Maps list position, not account, to the id of the radio button chosen for that row. Entries
	 * are never removed, so a row that is deselected and later selected again gets its earlier
	 * number back.
	 */
	private Map<Integer, Integer> selectedRadio = new HashMap<Integer, Integer>();

	public ConfirmationMeetingAdapter(
			ConfirmationMeetingInforAcitvity mAcitvity, int MyUserID,
			ArrayList<String> mustSelectMap, UserInfor userInfor) {
		this.mAcitvity = mAcitvity;
		this.userInfor = userInfor;
        this.MyUserID = MyUserID;
		// Every image state falls back to the default head icon, so a missing or failed user_icon
		// still shows a placeholder. RGB_565 uses two bytes per pixel instead of four for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The count comes straight from the activity's list, so the activity must call
		// notifyDataSetChanged after changing it.
		return mAcitvity.arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAcitvity.arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// Views are inflated once and their children cached in a ViewHold tag, which recycled rows
		// reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.meeting_confirm_item, null);
			viewHold = new ViewHold();
			viewHold.rootRel = (RelativeLayout) convertView
					.findViewById(R.id.meeting_confirm_item_rootRel);
			viewHold.imgHead = (RoundImageView) convertView
					.findViewById(R.id.imgHead);
			viewHold.txtHead = (TextView) convertView
					.findViewById(R.id.txtHead);
			viewHold.txtPostion = (TextView) convertView
					.findViewById(R.id.txtPostion);
			viewHold.txtPost = (TextView) convertView
					.findViewById(R.id.txtPost);
			viewHold.txt_compere = (TextView) convertView
					.findViewById(R.id.txt_compere);
			viewHold.checkBox = (ImageView) convertView
					.findViewById(R.id.img_select);
			viewHold.radioGroup = (RadioGroup) convertView
					.findViewById(R.id.radio_group);
			viewHold.radioButton_mobile = (RadioButton) convertView
					.findViewById(R.id.radio_btn_mobile);
			viewHold.radioButton_phone2 = (RadioButton) convertView
					.findViewById(R.id.radio_btn_phone2);
			viewHold.radioButton_phone3 = (RadioButton) convertView
					.findViewById(R.id.radio_btn_phone3);
			viewHold.radioButton_phone4 = (RadioButton) convertView
					.findViewById(R.id.radio_btn_phone4);
			viewHold.tv_mobile = (TextView) convertView
					.findViewById(R.id.tv_mobile);
			viewHold.tv_phone2 = (TextView) convertView
					.findViewById(R.id.tv_phone2);
			viewHold.tv_phone3 = (TextView) convertView
					.findViewById(R.id.tv_phone3);
			viewHold.tv_phone4 = (TextView) convertView
					.findViewById(R.id.tv_phone4);
			convertView.setTag(viewHold);
		}

		else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// A recycled row still carries the previous person's numbers and labels. So every radio
		// row is hidden and these texts are cleared before this person is bound, and
		// setRadioVisible shows only the rows that apply.
		viewHold.radioButton_mobile.setVisibility(View.GONE);
		viewHold.radioButton_phone2.setVisibility(View.GONE);
		viewHold.radioButton_phone3.setVisibility(View.GONE);
		viewHold.radioButton_phone4.setVisibility(View.GONE);

		viewHold.tv_mobile.setVisibility(View.GONE);
		viewHold.tv_phone2.setVisibility(View.GONE);
		viewHold.tv_phone3.setVisibility(View.GONE);
		viewHold.tv_phone4.setVisibility(View.GONE);
		UserInfor user = mAcitvity.arrayList.get(position).userInfor;
		viewHold.txt_compere.setText("");
		viewHold.txtPostion.setText("");
		viewHold.txtPost.setText("");
		
		// Colleagues get a photo, department path, position and number choices. Their UserInfor is
		// fetched once and cached on the item so later redraws skip the database, and if the
		// lookup returns null nothing further is bound here.
		if (mAcitvity.arrayList.get(position).isincompany == 0) {
			if (user == null) {
				user =  mAcitvity.dbSevice
					.getUserInfor(mAcitvity.arrayList.get(position).Account);
				mAcitvity.arrayList.get(position).userInfor = user;
			}
			if (user != null) {
			// The user_icon value is both passed to getSeverUrl and appended to its result to form
			// the URL.
			String url = QIhuaAPP.getSeverUrl(user.user_icon)
					+ user.user_icon;
			imageLoader.displayImage(url, viewHold.imgHead, options);
			if (user.UserID == MyUserID) {
				viewHold.txtHead.setText(user.Name);
				viewHold.txt_compere.setText("主持人");
			} else
			{
				viewHold.txtHead.setText(user.Name);
				viewHold.txt_compere.setText("");
			}

			viewHold.txtPostion.setText(mAcitvity.dbSevice.getUserDeptStrAll(user.UserID));

			if (user != null) {
				// Positions longer than nine characters are cut to nine plus an ellipsis: a
				// 12-character title shows its first 9 characters followed by "...".
				if (user.Position.length() > 9)
					viewHold.txtPost
							.setText(user.Position.substring(0, 9) + "...");
				else
					viewHold.txtPost.setText(user.Position);
				
			}
			
			// Listeners are attached fresh on each bind so they carry this row's position, not the
			// one the recycled view held before.
			setRadioVisible(viewHold, user, position);
			viewHold.radioButton_mobile
					.setOnClickListener(new RadioButtonClickListener(position,
							viewHold));
			viewHold.radioButton_phone2
					.setOnClickListener(new RadioButtonClickListener(position,
							viewHold));
			viewHold.radioButton_phone3
					.setOnClickListener(new RadioButtonClickListener(position,
							viewHold));
			viewHold.radioButton_phone4
					.setOnClickListener(new RadioButtonClickListener(position,
							viewHold));
			}
		} else {
			// Other entries have no UserInfor. The app icon stands in for a photo, the account
			// fills the department slot, and no number choices are shown.
			viewHold.imgHead.setImageResource(R.drawable.qihua_app_icon);
			viewHold.txtHead.setText(mAcitvity.arrayList.get(position).name);
			viewHold.txtPostion.setText(mAcitvity.arrayList.get(position).Account);
		}

		viewHold.checkBox.setTag(position);
		// The checkbox image follows MapSelecet membership. The next check then forces the
		// unselected image whenever the activity reports the person's phone as not visible, even
		// if the account is in the set.
		if (mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
			viewHold.checkBox
					.setBackgroundResource(R.drawable.xzlxr_xz_hl);
		} else {
			viewHold.checkBox
					.setBackgroundResource(R.drawable.xzlxr_xz_nor);
		}
		
		if(user != null && (!mAcitvity.isPhoneVisible(user)))
		{
			viewHold.checkBox
			.setBackgroundResource(R.drawable.xzlxr_xz_nor);
		}

		// Copied to a final local so the anonymous listener can capture it; a row tap toggles
		// selection through itemChecked.
		final ViewHold hold = viewHold;
		viewHold.rootRel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                itemChecked(position, hold);
			}
		});

		return convertView;
	}

    /**
     * Toggles selection of the tapped row. The steps run in order: the own-account guard, the
     * visibility guard, the toggle with its cap of eight, the select-all sync, and finally a full
     * redraw that lets setRadioVisible pick or clear a number for the row.
     */
    private void itemChecked(int position, ViewHold viewHold){
		// The account matching userInfor is never toggled; the list is just redrawn.
		if (mAcitvity.arrayList.get(position).Account.equals(userInfor.Account)) {
			if (this != null) {
				this.notifyDataSetChanged();
				return;
			}
		}
		UserInfor user = null;
		// For colleagues the UserInfor is read from the database afresh rather than from the item
		// cache. A person whose phone is not visible can't be added (a toast says so), but one
		// already in the set passes through so it can still be removed.
		if (mAcitvity.arrayList.get(position).isincompany == 0) {
			user = mAcitvity.dbSevice
					.getUserInfor(mAcitvity.arrayList.get(position).Account);
			if (user != null) {
				if (!mAcitvity.isPhoneVisible(user)
						&& !mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
					mAcitvity.showToast("电话号码不可见");
					return;
				}
			}
		}

		if (user != null) {
			if (!mAcitvity.isPhoneVisible(user)){
				viewHold.checkBox.setBackgroundResource(R.drawable.xzlxr_xz_nor);
				
            }
		}

		if (mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
			mAcitvity.MapSelecet.remove(mAcitvity.arrayList.get(position).Account);
			viewHold.checkBox
					.setBackgroundResource(R.drawable.xzlxr_xz_nor);
		} else {
			// Adding stops at eight accounts: with eight already selected, a ninth tap shows a
			// toast and changes nothing.
			if (mAcitvity.MapSelecet.size() >= 8) {
				ConUtil.showToast(mAcitvity, "您选择的人数已超过最大人数");
				return;
			}
			mAcitvity.MapSelecet.add(mAcitvity.arrayList.get(position).Account);
			viewHold.checkBox
					.setBackgroundResource(R.drawable.xzlxr_xz_hl);
		}

		// The activity's select-all box is checked only when every list entry is selected, e.g. 5
		// of 5; 4 of 5 clears it.
		if (mAcitvity.MapSelecet.size() == mAcitvity.arrayList.size()) {
			mAcitvity.checkBox.setChecked(true);
		} else {
			mAcitvity.checkBox.setChecked(false);
		}

		MLog.i("aaa", "MapSelecet==" + mAcitvity.MapSelecet.size());
		this.notifyDataSetChanged();
	}
	
	/**
	 * Decides which number rows this person gets and which one is checked. A number counts only
	 * when its field is non-empty and PhoneVisible returns 1 for the user and its type code: 0 for
	 * Mobile, and 2, 3 and 4 for Phone1 to Phone3. The Phone1 row is shown only when the mobile
	 * row is shown too.
	 */
	private void setRadioVisible(ViewHold viewHold, UserInfor user, int position) {
		Boolean mobileVisible = false;
		Boolean phone1Visible = false;
		Boolean phone2Visible = false;
		Boolean phone3Visible = false;
		if (!TextUtils.isEmpty(user.Mobile)
				&& QIhuaAPP.getInstance().getQIhuaJni()
						.PhoneVisible(user.UserID, 0) == 1)
			mobileVisible = true;
		
		if (!TextUtils.isEmpty(user.Phone1)
				&& QIhuaAPP.getInstance().getQIhuaJni()
						.PhoneVisible(user.UserID, 2) == 1)
			phone1Visible = true;
		
		if (!TextUtils.isEmpty(user.Phone2)
				&& QIhuaAPP.getInstance().getQIhuaJni()
						.PhoneVisible(user.UserID, 3) == 1)
			phone2Visible = true;
		
		if (!TextUtils.isEmpty(user.Phone3)
				&& QIhuaAPP.getInstance().getQIhuaJni()
						.PhoneVisible(user.UserID, 4) == 1)
			phone3Visible = true;
		
		if(mobileVisible) {
			viewHold.radioButton_mobile.setVisibility(View.VISIBLE);
			viewHold.tv_mobile.setVisibility(View.VISIBLE);
			viewHold.tv_mobile.setText(user.Mobile);
		} else {
			viewHold.radioButton_mobile.setVisibility(View.GONE);
			viewHold.tv_mobile.setVisibility(View.GONE);
		}
		
		if (mobileVisible && phone1Visible) {
			viewHold.radioButton_phone2.setVisibility(View.VISIBLE);
			viewHold.tv_phone2.setVisibility(View.VISIBLE);
			viewHold.tv_phone2.setText(user.Phone1);
		} else {
			viewHold.radioButton_phone2.setVisibility(View.GONE);
			viewHold.tv_phone2.setVisibility(View.GONE);
		}

		if (phone2Visible) {
			viewHold.radioButton_phone3.setVisibility(View.VISIBLE);
			viewHold.tv_phone3.setVisibility(View.VISIBLE);
			viewHold.tv_phone3.setText(user.Phone2);
		} else {
			viewHold.radioButton_phone3.setVisibility(View.GONE);
			viewHold.tv_phone3.setVisibility(View.GONE);
		}

		if (phone3Visible) {
			viewHold.radioButton_phone4.setVisibility(View.VISIBLE);
			viewHold.tv_phone4.setVisibility(View.VISIBLE);
			viewHold.tv_phone4.setText(user.Phone3);
		} else {
			viewHold.radioButton_phone4.setVisibility(View.GONE);
			viewHold.tv_phone4.setVisibility(View.GONE);
		}

			// For a selected row the saved choice is restored. Without one, the first shown number
			// in the order Mobile, Phone2, Phone3 is checked and saved so getSelectedTel uses it.
			// Unselected rows show no check but keep any saved choice.
			if (mAcitvity.MapSelecet.contains(mAcitvity.arrayList.get(position).Account)) {
				if (selectedRadio.get(position) != null) {
					viewHold.radioGroup.check(selectedRadio.get(position));
				} else {
					if (mobileVisible) {
						viewHold.radioGroup.check(R.id.radio_btn_mobile);
						selectedRadio.put(position, R.id.radio_btn_mobile);
					} else if (phone2Visible) {
						viewHold.radioGroup.check(R.id.radio_btn_phone3);
						selectedRadio.put(position, R.id.radio_btn_phone3);
					} else if (phone3Visible) {
						viewHold.radioGroup.check(R.id.radio_btn_phone4);
						selectedRadio.put(position, R.id.radio_btn_phone4);
					}
                }
			} else {				
				viewHold.radioGroup.clearCheck();
			}
	}
	
	/**
	 * Handles a tap on one of a row's number buttons, bound to that row's position and holder at
	 * bind time.
	 */
	class RadioButtonClickListener implements View.OnClickListener {
		int position;
		ViewHold viewHold;

		public RadioButtonClickListener(int position, ViewHold viewHold) {
			this.position = position;
			this.viewHold = viewHold;
		}

		@Override
		public void onClick(View v) {
			// The choice is saved before anything else, so it is kept even when the row cannot be
			// added below.
			selectedRadio.put(position, v.getId());
			// Picking a number also selects the person if not yet selected. When eight are already
			// selected, it returns silently without changing the set or the select-all box.
			if (viewHold.radioGroup.getCheckedRadioButtonId() != -1) {
				if (!mAcitvity.MapSelecet
						.contains(mAcitvity.arrayList.get(position).Account)) {
					if (mAcitvity.MapSelecet.size() >= 8)
						return;
					mAcitvity.MapSelecet
							.add(mAcitvity.arrayList.get(position).Account);
					viewHold.checkBox
							.setBackgroundResource(R.drawable.xzlxr_xz_hl);
				}

				if (mAcitvity.MapSelecet.size() == mAcitvity.arrayList.size()) {
					mAcitvity.checkBox.setChecked(true);
				} else {
					mAcitvity.checkBox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Caches a row's child views so getView looks them up only once per inflated row.
	 */
	public class ViewHold {
		public RelativeLayout rootRel;
		public RoundImageView imgHead;
		public TextView txtHead;
		public TextView txtPostion;
		public TextView txtPost;
		public ImageView checkBox;
		public RadioGroup radioGroup;
		public RadioButton radioButton_mobile;
		public RadioButton radioButton_phone2;
		public RadioButton radioButton_phone3;
		public RadioButton radioButton_phone4;
		public TextView tv_mobile;
		public TextView tv_phone2;
		public TextView tv_phone3;
		public TextView tv_phone4;
		public TextView txt_compere;
	}

	/**
	 * Builds the conference member string from the selected entries in list order. It starts from
	 * an empty string and passes the running result back into NewConfUser for each entry, so with
	 * nothing selected it returns the empty string. A colleague with no saved choice and only
	 * Phone2 visible gets radio_btn_phone3 as the default, selectedType 3, and Phone2 as the
	 * number.
	 */
	public String getSelectedTel() {
		int len = mAcitvity.arrayList.size();
		String tels_str = "";
		for (int i = 0; i < len; i++) {
			SelectMeetingPerson person = mAcitvity.arrayList.get(i);
			if (mAcitvity.MapSelecet.contains(person.Account)) {
				if (person.isincompany == 0){
					if (person.userInfor == null)
						person.userInfor = mAcitvity.dbSevice
								.getUserInfor(person.Account);
					
					String tel = "";
					boolean mobileVisible = false;
					boolean phone1Visible = false;
					boolean phone2Visible = false;
					boolean phone3Visible = false;
					

					// When no number was ever chosen for this row, the first visible one in the
					// order Mobile, Phone1, Phone2, Phone3 is saved as if it had been picked.
					if (selectedRadio.get(i) == null) {// 用户没有选择过电话号码的情况
						
						if (!TextUtils.isEmpty(person.userInfor.Mobile)
								&& QIhuaAPP.getInstance().getQIhuaJni()
										.PhoneVisible(person.userInfor.UserID, 0) == 1)
							mobileVisible = true;

						if (!TextUtils.isEmpty(person.userInfor.Phone1)
								&& QIhuaAPP.getInstance().getQIhuaJni()
										.PhoneVisible(person.userInfor.UserID, 2) == 1)
							phone1Visible = true;

						if (!TextUtils.isEmpty(person.userInfor.Phone2)
								&& QIhuaAPP.getInstance().getQIhuaJni()
										.PhoneVisible(person.userInfor.UserID, 3) == 1)
							phone2Visible = true;

						if (!TextUtils.isEmpty(person.userInfor.Phone3)
								&& QIhuaAPP.getInstance().getQIhuaJni()
										.PhoneVisible(person.userInfor.UserID, 4) == 1)
							phone3Visible = true;
						
						if (mobileVisible) {
                            selectedRadio.put(i, R.id.radio_btn_mobile);
                        } else if (phone1Visible){
                            selectedRadio.put(i, R.id.radio_btn_phone2);
                        } else if (phone2Visible) {
							selectedRadio.put(i, R.id.radio_btn_phone3);
						} else if (phone3Visible) {
							selectedRadio.put(i, R.id.radio_btn_phone4);
						}
					}

					// The radio id maps back to the chosen number and to a selectedType of 1 to 4,
					// which is recorded on the item.
					switch (selectedRadio.get(i)) {
					case R.id.radio_btn_mobile:
						tel = person.userInfor.Mobile;
						person.selectedType = 1;
						break;
					case R.id.radio_btn_phone2:
						tel = person.userInfor.Phone1;
						person.selectedType = 2;
						break;
					case R.id.radio_btn_phone3:
						tel = person.userInfor.Phone2;
						person.selectedType = 3;
						break;
					case R.id.radio_btn_phone4:
						person.selectedType = 4;
						tel = person.userInfor.Phone3;
						break;
					}
					tels_str = QIhuaAPP.getInstance().getQIhuaJni()
							.NewConfUser(tels_str, person.userInfor.Account, tel);
				}
				else
				{
					// Entries outside the company have only an account, which is passed in both
					// the account and the number positions.
					tels_str = QIhuaAPP.getInstance().getQIhuaJni()
							.NewConfUser(tels_str, person.Account,person.Account);
				}
			}
		}
		return tels_str;
	}

}
