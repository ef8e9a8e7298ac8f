/*
 * Empty BaseVO with no fields; debug returns null.
 */
package cn.norlenor.android.vo;

import cn.norlenor.android.vo.base.BaseVO;

/**
 * 评论的类
 */
public class CommentVO implements BaseVO{


    @Override
    public String debug() {
        return null;
    }

}
