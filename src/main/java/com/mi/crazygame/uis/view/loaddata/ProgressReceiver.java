/*
 * Lets a loading view receive the value LoadDataView.setProgress passes on.
 */
package com.mi.crazygame.uis.view.loaddata;

public interface ProgressReceiver {

    void setProgress(int progress);

}
