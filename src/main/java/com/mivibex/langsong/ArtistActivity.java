/*
 * Shows the artist introduction screen and lets the introduction text scroll inside its own
 * TextView.
 */
package com.mivibex.langsong;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class ArtistActivity extends BaseToolbarActivity
{


    @Override
    public void initContent()
    {
        setContentView(R.layout.activity_artist);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);




        TextView tv = findViewById(R.id.text_introduction);
        // The scrolling movement method lets the TextView scroll long text when dragged, so all of
        // it can be reached.
        tv.setMovementMethod(new ScrollingMovementMethod());

    }



}
