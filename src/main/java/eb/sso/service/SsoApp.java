/*
 * Serializable description of one launchable application: identity, type and opening-mode codes,
 * display texts, address, icon, sort order, parameter text, and the platforms and systems it
 * supports. The short constants are codes of the same type as the lx and dkfs fields, and the PT_
 * strings are the items that the pts example list uses. supportPt and supportXt filter apps by a
 * requested platform or system, and getTip picks the hint text. SsoUtils.genScheme reads appid,
 * cs, dz and mc to build an Android launch link.
 */
package eb.sso.service;

import eb.io.Serializable;
import eb.pub.Utils;

public class SsoApp implements Serializable {
    public static final short LX_SWING = 0; // SWING应用
    public static final short LX_SWING_LOCAL = 10; // SWING本地应用
    public static final short LX_WEB = 1; // WEB应用
    public static final short LX_WEB_GWT = 2; // GWT菜单
    public static final short LX_WEB_OTHER = 3; // 外部连接
    public static final short LX_ANDROID = 4; // ANDROID app
    public static final short LX_IOS = 5; // IOS app
    public static final short LX_APP = 6; // 共同的app(不区分android和IOS)
    public static final short LX_NODEJS = 7; // NodeJs应用
    public static final short LX_ANDROID_LOCAL = 11; // 本地ANDROID app
    public static final short LX_IOS_LOCAL = 12; // 本地IOS app

    public static final short DKFS_IN_SSO = 0; // 打开方式：站内单点
    public static final short DKFS_OUT_SSO = 1; // 打开方式：站外单点
    public static final short DKFS_IN = 2; // 打开方式：站内
    public static final short DKFS_OUT = 3; // 打开方式：站外

    public static final String PT_PC = "pc"; // PC终端
    public static final String PT_ANDROID = "ar"; // AR终端
    public static final String PT_IOS = "ios"; // ios终端

    public static final String WZ_GG = "1"; // 公告
    public static final String WZ_APP = "2"; // 应用程序
    public static final String WZ_TZ = "3"; // 通知公告

    private static final long serialVersionUID = 1L;
    /**
     * Sent with cs to genRpcid when a launch link is built.
     */
    private String appid;
    private short lx; // APP类别
    private short dkfs; // 打开方式
    private String mc; // APP名称
    private String ts; // APP提示信息
    /**
     * Passed as the appurl value of the link that SsoUtils.genScheme builds.
     */
    private String dz; // APP地址
    private String tb; // APP图标
    private int pxh; // 排序号
    private String bz; // 备注
    /**
     * Text that Appcs.init parses in SsoUtils.genScheme. There it must hold a path entry, and a
     * path of h5 switches to the link with the full parameter set.
     */
    private String cs; // 参数
    private String fl; // 分类
    private String gjz; // 关键字
    /**
     * supportPt matches items exactly, so a space around a comma becomes part of an item.
     */
    private String pts; // 支持的平台,逗号分隔,例如:pc,ar,ios
    private String xts; // 支持的系统,逗号分隔
    private int bbh; // 版本号
    private String ms; // 描述
    private String xzdz; // 下载地址

    private String wz; // 位置

    public String getSchema() {
        return null;
    }

    public String getPathPrefix() {
        return null;
    }

    /**
     * When Utils.isEmpty holds for xt or xts, the app counts as supporting it. Otherwise xt must
     * equal one comma-separated item: xts "a,b" accepts "b" but not " b" or "B".
     */
    public boolean supportXt(String xt) {
        if (Utils.isEmpty(xt) || Utils.isEmpty(xts))
            return true;

        String[] items = xts.split(",");
        for (String item : items) {
            if (item.equals(xt))
                return true;
        }

        return false;
    }

    /**
     * Same rule as supportXt, applied to pts: with pts "pc,ar", supportPt("ios") is false and
     * supportPt(null) is true.
     */
    public boolean supportPt(String pt) {
        if (Utils.isEmpty(pt) || Utils.isEmpty(pts))
            return true;

        String[] items = pts.split(",");
        for (String item : items) {
            if (item.equals(pt))
                return true;
        }

        return false;
    }

    /**
     * Falls back to the name mc when Utils.isEmpty holds for ts.
     */
    public String getTip() {
        return Utils.isEmpty(ts) ? mc : ts;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public short getLx() {
        return lx;
    }

    public void setLx(short lx) {
        this.lx = lx;
    }

    public short getDkfs() {
        return dkfs;
    }

    public void setDkfs(short dkfs) {
        this.dkfs = dkfs;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getDz() {
        return dz;
    }

    public void setDz(String dz) {
        this.dz = dz;
    }

    public String getTb() {
        return tb;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    public int getPxh() {
        return pxh;
    }

    public void setPxh(int pxh) {
        this.pxh = pxh;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public String getFl() {
        return fl;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }

    public String getGjz() {
        return gjz;
    }

    public void setGjz(String gjz) {
        this.gjz = gjz;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getXts() {
        return xts;
    }

    public void setXts(String xts) {
        this.xts = xts;
    }

    public int getBbh() {
        return bbh;
    }

    public void setBbh(int bbh) {
        this.bbh = bbh;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getXzdz() {
        return xzdz;
    }

    public void setXzdz(String xzdz) {
        this.xzdz = xzdz;
    }

    public String getWz() {
        return wz;
    }

    public void setWz(String wz) {
        this.wz = wz;
    }

}
