/*
 * Widens Observable.setChanged to public so App.updateObserver can flag changes.
 */
package cn.norlenor.android;

import java.util.Observable;

/**
 * 红点消息的被观察者 用于通知观察者更新
 *
 */
public class RedDotObserable extends Observable
{

    @Override
    public void setChanged() {
         super.setChanged();
    }

}
