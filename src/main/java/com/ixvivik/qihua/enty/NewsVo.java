package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsVo implements Serializable {
    public int ID; //消息ID
    public String Subject; //标题
    public String Summary; //概要
    public String URL; //链接
    /**
     * SeeFlag, isZan, isHuifu and isQueRen start non-null, while Deleted, draftflag, ApproveFlag,
     * ReadTimes and RecvFlag start null.
     */
    public Integer SeeFlag=0; //是否已读
    public Integer Deleted; //是否删除
    public String CreateTime; //发布时间
    public String content; //内容
    public String recvdepartments; //短代码串
    public String recvusers; //长代码串
    /**
     * toptime starts as an empty string, not null, while endtoptime starts null.
     */
    public String toptime="";//置顶时间，一天，一周，一月对应的毫秒数
    public String endtoptime;//置顶结束时间
    public int istop = 0;

    public String Senduser; //长代码
    public int SendFlag; //发送标志
    public int SendStatus; //发送状态
    public int Revoke; //撤回标志
    public String RevokeTime; //撤销时间
    public String revokename; //撤销人姓名
    public int ServID; //服务编号
    public Integer draftflag; //草稿标志
    public String AppvoreTime; //审批时间
    public Integer ApproveFlag; //审批标志
    public String PictureFile; //图片
    public String LocalPictureFile; //本地图片
    public String RejectReason; //拒绝理由
    public int Type; //类型
    public Integer ReadTimes; //已读次数
    public String sendName; //发送人姓名
    public Integer RecvFlag; //收件箱标志

    public Integer isZan= 1;
    public Integer isHuifu= 1;
    public Integer isQueRen= 1;

    public ArrayList<String> imgPaths;//存放图片在本地的地址
}
