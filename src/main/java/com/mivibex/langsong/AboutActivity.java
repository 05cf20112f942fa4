package com.mivibex.langsong;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppContext;

public class AboutActivity extends BaseToolbarActivity
{
    @Override
    public void initContent()
    {
        // Sets the layout whose views onCreate looks up once super.onCreate has returned.
        setContentView(R.layout.activity_about);
    }


    /**
     * Redraws the rows when the config update finishes. The action is compared ignoring case, and
     * the list is refreshed only if the adapter already exists.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equalsIgnoreCase("com.mivibex.Server.ACTION_UPDATE_CONFIG_DONE"))
            {

                if(aboutAdapter != null)
                    aboutAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Becomes true once the store page has opened, and AboutAdapter then shows the smile icon on
     * row 1. It is not saved, so each new instance starts at false.
     */
    boolean rated = false;
    AboutAdapter aboutAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                finish();
            }
        });

        TextView text = findViewById(R.id.text_version);
        PackageInfo pInfo = AppContext.getPackageInfo();
        text.setText(pInfo.versionName);


        Time now = new Time();
        now.setToNow();
        text = findViewById(R.id.text_copyright);
        text.setText(String.format(getString(R.string.copyright), now.year>2017?now.year:2017));

        View view = findViewById(R.id.image_icon_ring);
        // Both animators turn the same view a full 360 degrees over 10 seconds. This one plays
        // only once.
        final ObjectAnimator firstTurn = ObjectAnimator.ofFloat(view, "Rotation", 0.0f, 360.0f);
        firstTurn.setDuration(10000);

        // Eases in over the first half of the turn, then runs linearly
        TimeInterpolator easeIn = new TimeInterpolator()
        {
            @Override
            public float getInterpolation(float x)
            {
                // The first half uses a cosine curve. x=0 gives 0, x=0.25 gives about 0.146 and
                // x=0.5 gives 0.5, so the curve meets the linear part at the midpoint without a
                // jump.
                if(x < 0.5f) return ((float)Math.cos(Math.PI * (x + 1)) / 2.0f) + 0.5f;
                else return x;
            }
        };

        firstTurn.setInterpolator(easeIn);


        final ObjectAnimator spin = ObjectAnimator.ofFloat(view, "Rotation", 0.0f, 360.f);
        // It repeats without end at a linear pace with the same duration, so each turn keeps the
        // speed firstTurn had at its end.
        spin.setRepeatCount(ObjectAnimator.INFINITE);
        spin.setDuration(10000);
        spin.setInterpolator(new LinearInterpolator());

        final AnimatorSet set = new AnimatorSet();
        // spin starts only when firstTurn ends, so the ease-in plays once and the linear spin repeats.
        set.play(firstTurn).before(spin);
        set.start();


        ListView listView = findViewById(R.id.list_about);
        aboutAdapter = new AboutAdapter();
        listView.setAdapter(aboutAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions must match the row order in AboutAdapter.getView: 0 version, 1 rating,
                // 2 help, 3 disclaimer, 4 agreement, 5 privacy.
                switch(position)
                {
                    case 0:
                    {
                        // Row 0 only redraws the list and starts no request here.
                        aboutAdapter.notifyDataSetChanged();
                    }
                    break;


                    case 1:
                    {
                        try
                        {
                            // Opens this package's page through a market: link. If no app handles
                            // it, startActivity throws, the catch logs the error and rated stays
                            // false.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToMarket);
                            rated = true;

                            // Redraws the list so row 1 switches to the smile icon.
                            aboutAdapter.notifyDataSetChanged();

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    break;

                    case 2:
                    {
                        // help and feedback

                        Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                        // The page address is passed under this extra key, and the agreement and
                        // privacy rows use the same key.
                        intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "https://app.helpdesk.example/v1/help/index.html");
                        startActivity(intent);

                    }
                    break;


                    case 3:
                    {
                        // disclaimer

                        Intent intent = new Intent(AboutActivity.this, DisclaimerActivity.class);
                        startActivity(intent);

                    }
                    break;


                    case 4:
                    {
                        // user agreement

                        Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                        intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "http://vendor.example/policies/agreement/index.html");
                        startActivity(intent);

                    }
                    break;

                    case 5:
                    {
                        // privacy

                        Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                        intent.putExtra("com.mivibex.langsong.WebActivity.EXTRA_URL", "http://vendor.example/policies/privacy/index.html");
                        startActivity(intent);

                    }
                    break;
                }
            }
        });


        // Uses the same action string that the receiver checks in onReceive.
        IntentFilter configFilter = new IntentFilter("com.mivibex.Server.ACTION_UPDATE_CONFIG_DONE");
        // From API 33 a receiver for the app's own broadcasts must say it is not exported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(configReceiver, configFilter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(configReceiver, configFilter);

    }

    /**
     * Supplies six fixed rows. getItem returns null and every id is 0, so only the position tells
     * rows apart.
     */
    class AboutAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return 6;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            RelativeLayout itemView = (RelativeLayout)convertView;
            // Reuses a recycled row when the ListView passes one, and otherwise inflates
            // item_setting without a parent.
            if(itemView == null)
                itemView = (RelativeLayout) LayoutInflater.from(AboutActivity.this).inflate(R.layout.item_setting, null);

            TextView nameText = itemView.findViewById(R.id.text_name);
            TextView valueText = itemView.findViewById(R.id.text_value);
            ImageView arrowView = itemView.findViewById(R.id.image_arrow);
            itemView.findViewById(R.id.progress);

            // The arrow image is reset on every bind because rows are recycled. Row 0 then hides
            // it and row 1 swaps it for the rating icon.
            arrowView.setImageResource(R.drawable.right_arrow);
            arrowView.setVisibility(View.VISIBLE);

            switch(position)
            {
                default:
                {

                }
                break;

                case 0:
                {
                    nameText.setText(R.string.update_version);
                    arrowView.setVisibility(View.GONE);
                }
                break;

                case 1:
                {
                    nameText.setText(R.string.give_us_rate);
                    // Shows the eye icon until rated is set, then the smile icon.
                    arrowView.setImageResource(rated?R.drawable.emotion_smile:R.drawable.emotion_eye);
                }
                break;


                case 2:
                {
                    nameText.setText(R.string.help_feedback);
                }
                break;


                case 3:
                {
                    nameText.setText(R.string.disclaimer);
                }
                break;

                case 4:
                {
                    nameText.setText(R.string.user_agreement);
                }
                break;



                case 5:
                {
                    nameText.setText(R.string.privacy);
                }
                break;
            }

            return itemView ;
        }



    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(configReceiver);

    }




}
