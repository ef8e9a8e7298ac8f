/*
 * Pairs an image address with a list of marked points on it; addPoint builds each point from its
 * coordinates, status and text and appends it to pointList.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.util.ArrayList;
import java.util.List;

public class FaceCheckVO implements BaseVO {

    /**
     * Starts null, whereas pointList starts as an empty ArrayList.
     */
    private String pic; //对应的图片的地址
    List<PointVO> pointList = new ArrayList<>();

    public FaceCheckVO() {
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<PointVO> getPointList() {
        return pointList;
    }

    public void setPointList(List<PointVO> pointList) {
        this.pointList = pointList;
    }

    public void addPoint(int x, int y, int tx, int ty, int status, String content) {
        // The inner PointVO is created through this instance, and the int arguments widen to its
        // float fields.
        PointVO vo = new PointVO();
        vo.x = x;
        vo.y = y;
        vo.tx = tx;
        vo.ty = ty;
        vo.status = status;
        vo.text = content;
        pointList.add(vo);
    }

    @Override
    public String debug() {
        return null;
    }


    /**
     * A non-static inner class, so every instance needs an enclosing FaceCheckVO. It is separate
     * from cn.norlenor.android.vo.PointVO.
     */
    public class PointVO {
        public float x, y, tx, ty;
        public int status;
        public String text;
    }
}
