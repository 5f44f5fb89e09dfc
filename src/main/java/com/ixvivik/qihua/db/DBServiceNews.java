/*
 * Reads and updates news rows in the qihua_newsinfo table, and banner rows in qihua_bannerinfo,
 * through the native database calls on qihuaJni. Every query follows the same sequence: build a
 * SQL string, run it with DBExecSql to get a long result handle, treat a handle of 0 as no result,
 * ask DBGetRecordCount for the row count, read cells by row and column index with DBGetIntValue or
 * DBGetStrValue, then call DBRelease on the handle before returning. Results are copied into
 * NewsVo objects or string maps, so nothing returned depends on the handle after release. Updates
 * change flag columns such as SeeFlag and Deleted instead of removing rows, and most list and
 * count queries hide rows whose Deleted or Revoke is set.
 */
package com.ixvivik.qihua.db;

import android.content.Context;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no fields of its own; the qihuaJni used by every method is not declared in this class, so
 * it is inherited from the superclass chain.
 */
public class DBServiceNews extends DBSevice
{
    /**
     * Passes all three arguments unchanged to the superclass constructor and does nothing else.
     */
    public DBServiceNews(Context context,String sotrageAuth,QihuaJni qihuaJni){
         super(context,  sotrageAuth, qihuaJni);
    }

    //适应是否有新的需要审批的新闻，
    public int getApprNewsNotReadCount(){

        // Counts approved, undeleted, unrevoked, non-draft rows with SendStatus 0 not yet seen. It
        // selects a single column because only the number of rows matters, and that number comes
        // from DBGetRecordCount rather than a COUNT(*) value. Example: if three rows have SeeFlag
        // = 0 and pass the other filters, the result is 3.
        String sql="select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and draftflag != 1 and SeeFlag = 0 and ApproveFlag = 1";

        int icount = 0;
        long sqlparam=qihuaJni.DBExecSql(sql);
        // A handle of 0 means the query gave no result set, so the method answers 0; DBRelease is
        // still called on that handle, as on every other path here.
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return icount;
        }
        else {
            icount  = qihuaJni.DBGetRecordCount(sqlparam);
            qihuaJni.DBRelease(sqlparam);
        }
        return icount;
    }


    //适应是否有未读的新闻，
    public int getAllNewsNotReadCount(){

        // Same filter as getApprNewsNotReadCount except that draftflag is not tested. A row with
        // draftflag = 1 that passes the other filters is counted here but not there, so for the
        // same data this count is never smaller than that one.
        String sql="select SeeFlag from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and SeeFlag = 0 and ApproveFlag = 1" ;

        int icount = 0;
        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return icount;
        }
        else {
            icount  = qihuaJni.DBGetRecordCount(sqlparam);
            qihuaJni.DBRelease(sqlparam);
        }
        return icount;
    }


    /**
     * Returns nothing, so callers cannot tell whether any row changed; the handle from the update
     * is released at once because no result is read from it.
     */
    public void setApprNewsToRead(){

        // Uses the same filter as getApprNewsNotReadCount, so every row it counts is marked as read.
        String sql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE Deleted = 0 and Revoke = 0 and SendStatus = 0 and draftflag != 1 and SeeFlag = 0 and ApproveFlag = 1";

        long sqlparam=qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(sqlparam);
    }

    public void setAllNewsToRead(){

        // Wider filter than getAllNewsNotReadCount: Deleted, Revoke and SendStatus are not tested,
        // so rows that count skips, such as a deleted approved row with SeeFlag 0, are also set to
        // seen. Once this update succeeds, both unread counts return 0, since each of them
        // requires SeeFlag = 0 and ApproveFlag = 1.
        String sql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE SeeFlag = 0 and ApproveFlag = 1";

        long sqlparam=qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(sqlparam);
    }
    // set news is readed.
    public void setNewsToReadByID(int newsID){

        // The int id is concatenated directly, so no quoting is needed. An id that matches no row
        // changes nothing. There is no ApproveFlag condition, so unapproved rows can be marked as
        // well.
        String sql="UPDATE qihua_newsinfo SET SeeFlag = 1 WHERE ID = "+ newsID;


        long sqlparam=qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(sqlparam);
    }

    public void DelNews(int newsid)
    {

        // Soft delete: the row stays and only Deleted becomes 1. Every list and count query on
        // qihua_newsinfo here filters on Deleted = 0 and so hides it. getNewsByID and
        // getNewsByServID do not test Deleted, so they still return the row.
        String sql="UPDATE qihua_newsinfo SET Deleted = 1 WHERE ID = "+newsid;


        long sqlparam=qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(sqlparam);
    }


    // 根据ID，获取新闻信息
    public NewsVo getNewsByID(int newsId){

        // Created before the query so that every early exit returns a non-null object. When no row
        // matches, the caller gets a NewsVo with its initial field values, and nothing else in the
        // return value marks the miss.
        NewsVo newsvo = new NewsVo();

        // The order of this select list fixes the indices read below: ID is column 0 and
        // revokename is column 27. Adding or moving a column means renumbering every read after
        // it.
        String sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                 "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,revokename from qihua_newsinfo where ID = "+newsId;

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return newsvo;
        }
        // Zero rows means no row has this ID, so the unfilled NewsVo is returned after release.
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return newsvo;
        }

                // Only row 0 is read. Integer columns go through DBGetIntValue and text columns
                // through DBGetStrValue, and each getter has to match the type of the NewsVo field
                // it fills.
                newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,0,0);
                newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,0,1);
                newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,0,2);
                newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,0,3);
                newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,0,4);
                newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,0,5);
                newsvo.content = qihuaJni.DBGetStrValue(sqlparam,0,6);
                newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,0,7);
                newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,0,8);
                newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,0,9);
                newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,0,10);
                newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,0,11);
                newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,0,12);
                newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,0,13);
                newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,0,14);
                newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,0,15);
                newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,0,16);
                newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,0,17);
                newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,0,18);
                newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,0,19);
                newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,0,20);
                newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,0,21);
                newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,0,22);
                newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,0,23);
                newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,0,24);
                newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,0,25);
                newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,0,26);
                newsvo.revokename = qihuaJni.DBGetStrValue(sqlparam,0,27);
        // Released only after the last cell is read, because every read above uses the handle.
        qihuaJni.DBRelease(sqlparam);
        return newsvo;
    }

    // 根据服务器ID，获取新闻信息
    public NewsVo getNewsByServID(int ServID){

        // Same unfilled-object behaviour as getNewsByID, but the lookup is on the ServID column.
        // Neither Deleted nor Revoke is tested, so soft-deleted or revoked rows are still
        // returned.
        NewsVo newsvo = new NewsVo();

        String sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,revokename from qihua_newsinfo where ServID = "+ServID;

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return newsvo;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return newsvo;
        }

        // Only row 0 is copied. The select has no ORDER BY, so if several rows share this ServID,
        // which one is row 0 depends on the order the database returns.
        newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,0,0);
        newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,0,1);
        newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,0,2);
        newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,0,3);
        newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,0,4);
        newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,0,5);
        newsvo.content = qihuaJni.DBGetStrValue(sqlparam,0,6);
        newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,0,7);
        newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,0,8);
        newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,0,9);
        newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,0,10);
        newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,0,11);
        newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,0,12);
        newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,0,13);
        newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,0,14);
        newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,0,15);
        newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,0,16);
        newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,0,17);
        newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,0,18);
        newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,0,19);
        newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,0,20);
        newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,0,21);


        newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,0,22);
        newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,0,23);
        newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,0,24);
        newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,0,25);
        newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,0,26);
        newsvo.revokename = qihuaJni.DBGetStrValue(sqlparam,0,27);

        qihuaJni.DBRelease(sqlparam);
        return newsvo;
    }

    // 获得某个分类的所有新闻信息
    public ArrayList<NewsVo> getNewsByType(int type){

        ArrayList<NewsVo> array = new ArrayList<NewsVo>();
        // Returns approved, undeleted, unrevoked rows with SendStatus 0 of the given Type, with
        // the latest AppvoreTime first. The list stops at sendname, so it has 27 columns (indices
        // 0 to 26); revokename is not read and keeps its initial value in every returned NewsVo.
        String sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 and Type = " + type +" order by AppvoreTime desc";

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        // Zero rows gives an empty list rather than null, so callers can iterate without a check.
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        // One fresh NewsVo per row, appended in result order, so the list keeps the ORDER BY of
        // the query.
        for (int i=0;i<iCount;i++){
            NewsVo newsvo = new NewsVo();
            newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,i,0);
            newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,i,1);
            newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,i,2);
            newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,i,3);
            newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,i,4);
            newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,i,5);
            newsvo.content = qihuaJni.DBGetStrValue(sqlparam,i,6);
            newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,i,7);
            newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,i,8);
            newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,i,9);
            newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,i,10);
            newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,i,11);
            newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,i,12);
            newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,i,13);
            newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,i,14);
            newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,i,15);
            newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,i,16);
            newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,i,17);
            newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,i,18);
            newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,i,19);
            newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,i,20);
            newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,i,21);

            newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,i,22);
            newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,i,23);
            newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,i,24);
            newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,i,25);
            newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,i,26);
            array.add(newsvo);
        }
        qihuaJni.DBRelease(sqlparam);
        return array;
    }

    // 获得最新，最热的所有信息
    // cont 为 100 时按审批时间排序（最新），否则按阅读次数排序（最热）
    public ArrayList<NewsVo> getAllNews(int cont){

        ArrayList<NewsVo> array = new ArrayList<NewsVo>();
        String sql;
        // Both branches use the same filter and 27-column list as getNewsByType, without the Type
        // test; only the sort column differs. Example: cont = 50 or cont = 0 both take the
        // ReadTimes branch, because only exactly 100 selects AppvoreTime.
        if(cont==100){
            sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                    "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by AppvoreTime desc";
        }else{
            sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                    "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname from qihua_newsinfo where Deleted = 0 and Revoke = 0 and SendStatus = 0 and ApproveFlag =1 order by ReadTimes desc";
        }

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        // Reads the same 27 columns in the same order as getNewsByType; revokename is not selected
        // and stays unset.
        for (int i=0;i<iCount;i++){
            NewsVo newsvo = new NewsVo();
            newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,i,0);
            newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,i,1);
            newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,i,2);
            newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,i,3);
            newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,i,4);
            newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,i,5);
            newsvo.content = qihuaJni.DBGetStrValue(sqlparam,i,6);
            newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,i,7);
            newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,i,8);
            newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,i,9);
            newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,i,10);
            newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,i,11);
            newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,i,12);
            newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,i,13);
            newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,i,14);
            newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,i,15);
            newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,i,16);
            newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,i,17);
            newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,i,18);
            newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,i,19);
            newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,i,20);
            newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,i,21);
            newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,i,22);
            newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,i,23);
            newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,i,24);
            newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,i,25);
            newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,i,26);
            array.add(newsvo);
        }
        qihuaJni.DBRelease(sqlparam);
        return array;
    }

    public ArrayList<NewsVo> getSendNews(){

        ArrayList<NewsVo> array = new ArrayList<NewsVo>();

        // Lists rows with SendFlag = 1 that are neither deleted nor revoked, with the latest
        // CreateTime first. For the SendStatus test, a row with SendStatus 2 and draftflag 1 is
        // included, while SendStatus 2 with draftflag 0 is left out. ApproveFlag is not tested, so
        // rows not yet approved also appear. This select adds draftflag, LocalPictureFile,
        // NeedPraise and NeedAnswer as columns 27 to 30.
        String sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
               "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile,NeedPraise,NeedAnswer" +
                " from qihua_newsinfo where Deleted = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag =1 and Revoke = 0 order by CreateTime desc";

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }

        for (int i=0;i<iCount;i++){
            NewsVo newsvo = new NewsVo();
            newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,i,0);
            newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,i,1);
            newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,i,2);
            newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,i,3);
            newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,i,4);
            newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,i,5);
            newsvo.content = qihuaJni.DBGetStrValue(sqlparam,i,6);
            newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,i,7);
            newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,i,8);
            newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,i,9);
            newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,i,10);
            newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,i,11);
            newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,i,12);
            newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,i,13);
            newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,i,14);
            newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,i,15);
            newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,i,16);
            newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,i,17);
            newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,i,18);
            newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,i,19);
            newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,i,20);
            newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,i,21);
            newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,i,22);
            newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,i,23);
            newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,i,24);
            newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,i,25);
            newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,i,26);
            newsvo.draftflag = qihuaJni.DBGetIntValue(sqlparam,i,27);
            newsvo.LocalPictureFile = qihuaJni.DBGetStrValue(sqlparam,i,28);
            // The NeedPraise and NeedAnswer columns go into NewsVo fields with other names, isZan
            // and isHuifu. Only the column index links each column to its field.
            newsvo.isZan = qihuaJni.DBGetIntValue(sqlparam, i, 29);
            newsvo.isHuifu = qihuaJni.DBGetIntValue(sqlparam,i,30);
            array.add(newsvo);
        }

        qihuaJni.DBRelease(sqlparam);
        return array;
    }

    public ArrayList<NewsVo> getAuditNews(){

        ArrayList<NewsVo> array = new ArrayList<NewsVo>();

        // Neither Revoke nor ApproveFlag is tested, so approved, unapproved and revoked rows with
        // SendStatus 0 all appear; only deleted rows and rows with draftflag 1 are dropped. The
        // list has 28 columns ending with draftflag at index 27, so LocalPictureFile, isZan and
        // isHuifu stay unset.
        String sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag" +
                " from qihua_newsinfo where Deleted = 0 and SendStatus = 0 and draftflag != 1 order by CreateTime desc";

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }

        for (int i=0;i<iCount;i++){
            NewsVo newsvo = new NewsVo();
            newsvo.ID = qihuaJni.DBGetIntValue(sqlparam,i,0);
            newsvo.ServID = qihuaJni.DBGetIntValue(sqlparam,i,1);
            newsvo.Type = qihuaJni.DBGetIntValue(sqlparam,i,2);
            newsvo.Subject = qihuaJni.DBGetStrValue(sqlparam,i,3);
            newsvo.Summary = qihuaJni.DBGetStrValue(sqlparam,i,4);
            newsvo.Senduser = qihuaJni.DBGetStrValue(sqlparam,i,5);
            newsvo.content = qihuaJni.DBGetStrValue(sqlparam,i,6);
            newsvo.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,i,7);
            newsvo.recvusers = qihuaJni.DBGetStrValue(sqlparam,i,8);
            newsvo.toptime = qihuaJni.DBGetStrValue(sqlparam,i,9);
            newsvo.SendFlag = qihuaJni.DBGetIntValue(sqlparam,i,10);
            newsvo.SendStatus = qihuaJni.DBGetIntValue(sqlparam,i,11);
            newsvo.Revoke = qihuaJni.DBGetIntValue(sqlparam,i,12);
            newsvo.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,i,13);
            newsvo.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,i,14);
            newsvo.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,i,15);
            newsvo.URL= qihuaJni.DBGetStrValue(sqlparam,i,16);
            newsvo.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,i,17);
            newsvo.Deleted= qihuaJni.DBGetIntValue(sqlparam,i,18);
            newsvo.CreateTime= qihuaJni.DBGetStrValue(sqlparam,i,19);
            newsvo.PictureFile= qihuaJni.DBGetStrValue(sqlparam,i,20);
            newsvo.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,i,21);
            newsvo.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,i,22);
            newsvo.RejectReason = qihuaJni.DBGetStrValue(sqlparam,i,23);
            newsvo.istop    = qihuaJni.DBGetIntValue(sqlparam,i,24);
            newsvo.endtoptime = qihuaJni.DBGetStrValue(sqlparam,i,25);
            newsvo.sendName = qihuaJni.DBGetStrValue(sqlparam,i,26);
            newsvo.draftflag = qihuaJni.DBGetIntValue(sqlparam,i,27);
            array.add(newsvo);
        }

        qihuaJni.DBRelease(sqlparam);
        return array;
    }


    //根据标题关键字搜索
    public ArrayList<NewsVo> searchNews(String paramString ,int type)
    {
        ArrayList<NewsVo> array = new ArrayList<NewsVo>();
        // 转义单引号，避免关键字破坏 SQL 语句
        String keyword = paramString == null ? null : paramString.replace("'", "''");
        // Only type 100 and type 200 assign a query below.
        String sql="";
        if (type==100){
        // Type 100 uses the same visibility filter as getSendNews, and the keyword can match in
        // any of Subject, Summary or content. The % on both sides makes this a substring match, so
        // keyword abc matches xabcx. A doubled quote is read by SQL as one quote, so the keyword
        // it's matches stored text containing it's. Any % or _ typed in the keyword is passed
        // through unchanged and acts as a LIKE wildcard. A null paramString leaves keyword null,
        // and string concatenation turns it into the text null, so the search looks for that word.
        sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile from qihua_newsinfo where Deleted = 0 and Revoke = 0 and (SendStatus != 2 or draftflag = 1) and SendFlag = 1 and (Subject like" +
                " '%"+keyword+"%'"+" or Summary like '%"+keyword+"%'"+" or content like '%"+keyword+"%') order by CreateTime desc";
         }else if(type==200){

            // Type 200 keeps only undeleted rows with SendStatus 0 but does not exclude drafts. A
            // row with draftflag 1 and SendStatus 0 can be found here even though getAuditNews
            // does not list it.
            sql="select ID,ServID,Type,Subject,Summary,Senduser,content,recvdepartments,recvusers,toptime,SendFlag,SendStatus,Revoke,RevokeTime,ApproveFlag,AppvoreTime," +
                    "URL,SeeFlag,Deleted,CreateTime,PictureFile,ReadTimes,RecvFlag,RejectReason,istop,endtoptime,sendname,draftflag,LocalPictureFile  from qihua_newsinfo where Deleted = 0 and SendStatus = 0 and (Subject like" +
                    " '%"+keyword+"%'"+" or Summary like '%"+keyword+"%'"+" or content like '%"+keyword+"%') order by CreateTime desc";
        }

        // Logs the full statement, keyword included, under the tag devuser before running it.
        MLog.i("devuser","sql==    "+sql);

        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return array;
        }


        // Both query forms share the same 29-column list, so one read loop serves either type.
        // NeedPraise and NeedAnswer are not selected here, so isZan and isHuifu stay unset.
        for (int i=0;i<iCount;i++){
            NewsVo news = new NewsVo();

            news.ID = qihuaJni.DBGetIntValue(sqlparam,i,0);
            news.ServID = qihuaJni.DBGetIntValue(sqlparam,i,1);
            news.Type = qihuaJni.DBGetIntValue(sqlparam,i,2);
            news.Subject = qihuaJni.DBGetStrValue(sqlparam,i,3);
            news.Summary = qihuaJni.DBGetStrValue(sqlparam,i,4);
            news.Senduser = qihuaJni.DBGetStrValue(sqlparam,i,5);
            news.content = qihuaJni.DBGetStrValue(sqlparam,i,6);
            news.recvdepartments = qihuaJni.DBGetStrValue(sqlparam,i,7);
            news.recvusers = qihuaJni.DBGetStrValue(sqlparam,i,8);
            news.toptime = qihuaJni.DBGetStrValue(sqlparam,i,9);
            news.SendFlag = qihuaJni.DBGetIntValue(sqlparam,i,10);
            news.SendStatus = qihuaJni.DBGetIntValue(sqlparam,i,11);
            news.Revoke = qihuaJni.DBGetIntValue(sqlparam,i,12);
            news.RevokeTime = qihuaJni.DBGetStrValue(sqlparam,i,13);
            news.ApproveFlag= qihuaJni.DBGetIntValue(sqlparam,i,14);
            news.AppvoreTime= qihuaJni.DBGetStrValue(sqlparam,i,15);
            news.URL= qihuaJni.DBGetStrValue(sqlparam,i,16);
            news.SeeFlag= qihuaJni.DBGetIntValue(sqlparam,i,17);
            news.Deleted= qihuaJni.DBGetIntValue(sqlparam,i,18);
            news.CreateTime= qihuaJni.DBGetStrValue(sqlparam,i,19);
            news.PictureFile= qihuaJni.DBGetStrValue(sqlparam,i,20);
            news.ReadTimes= qihuaJni.DBGetIntValue(sqlparam,i,21);
            news.RecvFlag = qihuaJni.DBGetIntValue(sqlparam,i,22);

            news.RejectReason = qihuaJni.DBGetStrValue(sqlparam,i,23);
            news.istop    = qihuaJni.DBGetIntValue(sqlparam,i,24);
            news.endtoptime = qihuaJni.DBGetStrValue(sqlparam,i,25);
            news.sendName = qihuaJni.DBGetStrValue(sqlparam,i,26);
            news.draftflag = qihuaJni.DBGetIntValue(sqlparam,i,27);
            news.LocalPictureFile = qihuaJni.DBGetStrValue(sqlparam,i,28);

            array.add(news);
        }

        qihuaJni.DBRelease(sqlparam);
        return array;
    }







    //轮播图信息
    public ArrayList<HashMap<String,String>> getBanners(){
        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();

        // Banners come from their own table, with the highest sortorder first.
        String sql="select id,subject,picture,url,createtime from qihua_bannerinfo order by sortorder desc";
        long sqlparam=qihuaJni.DBExecSql(sql);
        if (sqlparam==0){
            qihuaJni.DBRelease(sqlparam);
            return list;
        }
        int iCount=qihuaJni.DBGetRecordCount(sqlparam);
        if (iCount==0){
            qihuaJni.DBRelease(sqlparam);
            return list;
        }
        // Each row becomes its own map with the keys bannerid, subject, picture, url and
        // createtime, appended in sortorder order.
        for (int i=0;i<iCount;i++) {
            HashMap<String,String> hs = new HashMap<String, String>();
            // The integer id is turned into text by string concatenation so that every map value
            // is a String. For example, id 7 is stored as "7", under the key bannerid rather than
            // the column name id.
            hs.put("bannerid",""+qihuaJni.DBGetIntValue(sqlparam,i,0));
            hs.put("subject",qihuaJni.DBGetStrValue(sqlparam,i,1));
            hs.put("picture",qihuaJni.DBGetStrValue(sqlparam,i,2));
            hs.put("url",qihuaJni.DBGetStrValue(sqlparam,i,3));
            hs.put("createtime",qihuaJni.DBGetStrValue(sqlparam,i,4));
            list.add(hs);
        }
        // Released after the loop, because each map value is read from the handle during
        // iteration.
        qihuaJni.DBRelease(sqlparam);
        return list;
    }




}
