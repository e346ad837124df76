/*
 * Callback for QuestionNumberAdapter taps, given the tapped item's text, value and list position.
 */
package com.pridevio.worldone.OnlineObjectives;

public interface SelectionListener {
    void onSelected(String text,String value,int position);
}
