/*
 * Fixes the setup order of a pay screen by calling the five abstract steps in sequence from
 * onCreate. A subclass can therefore rely on extras being read before the layout is set, and on
 * views being found before logic and listeners use them.
 */
package com.cs.csgamesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.midevio.master.utils.ResourceUtil;

/**
 * Template of the CS pay screens: onCreate reads the extras, sets the layout, finds the views,
 * runs the logic and sets the listeners, in that order. Layouts and views are found by name.
 */
public abstract class PayBaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraParams();
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }

    public void setContentView(String layoutName) {
        // Turns a layout name into its id through ResourceUtil; it is meant to be called from
        // loadViewLayout.
        setContentView(ResourceUtil.getLayoutId(this, layoutName));
    }

    public View findViewById(String idName) {
        // Turns an id name into an id through ResourceUtil and returns the view, which is null
        // when no view has that id.
        return findViewById(ResourceUtil.getId(this, idName));
    }

    protected abstract void getExtraParams();

    protected abstract void loadViewLayout();

    protected abstract void findViewById();

    protected abstract void processLogic();

    protected abstract void setListener();
}
