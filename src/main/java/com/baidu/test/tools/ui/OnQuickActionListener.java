/*
 * Callback with a single method that takes the tapped row's list position.
 */
package com.baidu.test.tools.ui;

/** Told when the action button of the task at a list position is tapped. */
public interface OnQuickActionListener
{
    void OnQuickAction(int position);
}
