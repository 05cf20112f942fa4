/*
 * Shows the disclaimer screen and lets its text scroll inside one TextView.
 */
package com.mivibex.langsong;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class DisclaimerActivity extends BaseToolbarActivity
{

	
	@Override
	public void initContent()
	{
		setContentView(R.layout.activity_disclaimer);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);



		TextView tv = findViewById(R.id.text_disclaimer_content);
		// Lets the TextView scroll its own text when dragged, so long content can be reached.
		tv.setMovementMethod(new ScrollingMovementMethod());
		
	}




}
