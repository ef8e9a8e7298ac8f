/*
 * Holds one node of an address-area tree: a name, a numeric code, a postcode, a link up to its
 * parent and a list of child nodes. Children are appended with addSubArea, and debug walks the
 * tree depth first, logging each node with a prefix that grows per level.
 */
package cn.norlenor.android.vo;

import android.util.Log;

import java.util.LinkedList;

public class AddrAreaVO {
    public long code = 0;
    public String name;
    public AddrAreaVO parentAddr = null;

    public long postcode;

    /**
     * Created empty in both constructors, so addSubArea and debug never see null; getSubAddrarea
     * returns this same list, not a copy.
     */
    LinkedList<AddrAreaVO> subAddrarea;

    public AddrAreaVO(AddrAreaVO parent) {
        this.parentAddr = parent;
        this.name = "";
        code = 0;
        subAddrarea = new LinkedList<>();
    }

    public long getPostcode() {
        return postcode;
    }

    public void setPostcode(long postcode) {
        this.postcode = postcode;
    }

    public AddrAreaVO(AddrAreaVO parent, String name, long code) {
        this.parentAddr = parent;
        this.name = name;
        this.code = code;

        subAddrarea = new LinkedList<>();
    }

    public void setCode(long code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public LinkedList<AddrAreaVO> getSubAddrarea() {
        return this.subAddrarea;
    }

    public void addSubArea(AddrAreaVO vo) {
        subAddrarea.add(vo);
    }

    public void debug(String s) {

        {
            StringBuffer sb = new StringBuffer();

            sb.append("  name: " + this.name + ", code:" + this.code);

            Log.e("AddrAreaVO", s + sb.toString());

            // 递归显示子项目
            if (this.subAddrarea.size() > 0) {
                for (AddrAreaVO vo : subAddrarea) {
                    // Each level adds "**" to the prefix, so after debug("") a grandchild's log
                    // line begins "****  name: ...".
                    vo.debug(s + "**");
                }
            }
        }
    }

}
