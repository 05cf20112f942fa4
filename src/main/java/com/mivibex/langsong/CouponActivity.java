/*
 * Lists the coupons held in DataStore's shared items and shows a progress bar until they are
 * drawn. onCreate either draws the cached list at once or calls DataStore.loadCouponList and waits
 * for the load-done broadcast, which the receiver turns into a refreshCoupons call. Launch extras
 * decide the rest. When opened from payment, tapping a coupon broadcasts its id and closes the
 * screen. When opened from sharing, the get-more button returns to that screen instead of opening
 * a new ShareActivity.
 */
package com.mivibex.langsong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.StringUtils;

import com.mivibex.langsong.data.Coupon;
import com.mivibex.langsong.data.DataStore;

import java.util.Date;

public class CouponActivity extends BaseToolbarActivity
{
	
	@Override
	public void initContent()
	{
		setContentView(R.layout.activity_coupon);
	}
	
	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();


		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(couponReceiver);
	}
	
		

	
	public void getMoreCoupon(View view)
	{
		// Finishing returns to the sharing screen that opened this one, rather than stacking
		// another ShareActivity on top.
		if(startedByShare) finish();
		else
		{
			Intent intent = new Intent(this, ShareActivity.class);
			startActivity(intent);
		}
	}
	
	
	

	// Bind
	ViewGroup contentLayout;
	ProgressBar progressBar;

	
	
	ListView couponList;
	TextView emptyText;
	

	
	CouponAdapter couponAdapter;

	// Flags
	boolean startedByPayment;
	boolean startedByShare;


	/**
	 * Redraws the list once DataStore reports that the coupon list has finished loading.
	 */
	private BroadcastReceiver couponReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equalsIgnoreCase(DataStore.ACTION_LOAD_COUPON_LIST_DONE))
			{

				refreshCoupons();
			}
		}
	};

	/**
	 * Hides the progress bar and shows either the empty text or the list. The adapter is told to
	 * redraw only when there is at least one coupon.
	 */
	void refreshCoupons()
	{
		progressBar.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		
		if(DataStore.getSharedItems().size() < 1)
		{
			couponList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
		
		else
		{
			couponAdapter.notifyDataSetChanged();
			emptyText.setVisibility(View.GONE);
			couponList.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		


		contentLayout = findViewById(R.id.layout_content);
		
		progressBar = findViewById(R.id.progress_coupon);
		
		couponList = findViewById(R.id.list_coupon);
		emptyText = findViewById(R.id.text_get_coupon);
		
		couponAdapter = new CouponAdapter();
		
		couponList.setAdapter(couponAdapter);
		
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
               // A tap does something only when the screen was opened from payment. The id sent is
               // the coupon's couponId, taken from getItemId.
               if(startedByPayment)
			   {
				   Intent intent = new Intent("com.mivibex.langsong.CouponActivity.ACTION_COUPON_SELECTED");
				   intent.putExtra("com.mivibex.langsong.CouponActivity.EXTRA_COUPON_ID", id);
				   sendBroadcast(intent);

				   finish();
			   }
            }           
        });
		
		// Registered before any load starts, so the done broadcast cannot arrive while no receiver
		// is listening.
		final IntentFilter filters = new IntentFilter(DataStore.ACTION_LOAD_COUPON_LIST_DONE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(couponReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(couponReceiver, filters);

		startedByPayment = getIntent().getBooleanExtra("com.mivibex.langsong.CouponActivity.EXTRA_START_BY_PAYMENT_ACTIVITY", false);
		startedByShare = getIntent().getBooleanExtra("com.mivibex.langsong.CouponActivity.EXTRA_START_BY_SHARE_ACTIVITY", false);

		// Defaults to true. Without the extra, the list is fetched again and drawn when the
		// broadcast arrives.
		boolean reload = getIntent().getBooleanExtra("com.mivibex.langsong.CouponActivity.EXTRA_RELOAD_COUPON_LIST", true);

		if(!reload)
		{
			refreshCoupons();
		}
		else DataStore.loadCouponList();
	}
	
	
	
	/**
	 * Reads DataStore's shared list on every call, so each redraw shows its current contents.
	 */
	class CouponAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return DataStore.getSharedItems().size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return DataStore.getSharedItems().get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return DataStore.getSharedItems().get(position).couponId;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			RelativeLayout itemView = (RelativeLayout)convertView;

            if(itemView == null)
			{
                itemView = (RelativeLayout) LayoutInflater.from(CouponActivity.this).inflate(R.layout.item_coupon, null);
            }


			TextView valueTextView = itemView.findViewById(R.id.text_discount_value);
			TextView validDateTextView = itemView.findViewById(R.id.text_coupon_valid_date);

			Coupon coupon = DataStore.getSharedItems().get(position);

			valueTextView.setText(StringUtils.formatFloat(coupon.discount));
			// expiryTime is treated as milliseconds for Date and shown in the device's date
			// format.
			validDateTextView.setText(DateFormat.getDateFormat(CouponActivity.this).format(new Date(coupon.expiryTime)));

			return itemView;
		}

    }
}
