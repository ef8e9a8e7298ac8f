/*
 * Holds one shipment's tracking data parsed from JSON: carrier name, state code, waybill number,
 * message and a list of ExpressDetailVO entries. create fills only the keys that are present, so
 * the others keep their defaults of empty strings, 0 and an empty list.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class ExpressInfoVO implements Serializable, BaseVO {
    private static final String TAG = "ExpressInfoVO";
    // 快递公司名称
    private String expInfo = "";

    // 当前状态
    private int status = 0;

    // 快递单号
    private String expNum = "";

    // 描述
    private String msg = "";

    //具体物流跟踪信息
    LinkedList<ExpressDetailVO> detailVOs;

    public ExpressInfoVO() {
        detailVOs = new LinkedList<>();
    }

    /**
     * JSON keys differ from the field names: "name" fills expInfo, "state" fills status and
     * "express_no" fills expNum.
     */
    public void create(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("name")) {
            this.expInfo = jsonObj.getString("name");
        }
        if (jsonObj.has("state")) {
            this.status = jsonObj.getInt("state");
        }
        if (jsonObj.has("msg")) {
            this.msg = jsonObj.getString("msg");
        }
        if (jsonObj.has("express_no")) {
            this.expNum = jsonObj.getString("express_no");
        }

        if (jsonObj.has("detail")) {
            ExpressDetailVO dvo;
            JSONArray ary = jsonObj.getJSONArray("detail");
            for (int i = 0; i < ary.length(); i++) {
                JSONObject json = ary.getJSONObject(i);
                // Each detail element must carry both "log" and "time"; a missing one throws
                // JSONException, leaving earlier entries already in detailVOs.
                dvo = new ExpressDetailVO(json.getString("log"), json.getString("time"));
                // Appends to the existing list, so repeated create calls accumulate entries.
                detailVOs.add(dvo);
            }
        }
    }

    public String getExpInfo() {
        return expInfo;
    }

    public void setExpInfo(String expInfo) {
        this.expInfo = expInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpNum() {
        return expNum;
    }

    public void setExpNum(String expNum) {
        this.expNum = expNum;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LinkedList<ExpressDetailVO> getDetailVOs() {
        return detailVOs;
    }

    /**
     * Replaces the list reference, so later create calls append to the list passed in here.
     */
    public void setDetailVOs(LinkedList<ExpressDetailVO> detailVOs) {
        this.detailVOs = detailVOs;
    }


    @Override
    public String debug() {
        return null;
    }
}
