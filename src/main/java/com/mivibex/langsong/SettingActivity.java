/*
 * Hosts the settings screen: the activity supplies the layout and a back button, and its nested
 * fragment builds the preference list from an XML resource. Clicking a navigation row starts the
 * matching activity. The mobile-network download checkbox asks for confirmation before it is
 * turned on. While the fragment is resumed it listens to the shared preferences, so the text-size
 * and font summaries follow the chosen entries. The list also gets bottom padding so its last rows
 * can clear the navigation bar.
 */
package com.mivibex.langsong;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppContext;
import app.config.ToastUtils;

public class SettingActivity extends BaseToolbarActivity {
    @Override
    public void initContent() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start. On recreation the fragment manager restores the
        // fragment itself, so adding another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }

        // The toolbar back control closes the screen the same way the system back key does.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * These are kept as fields so that onResume and onSharedPreferenceChanged can rewrite
         * their summaries without looking them up again.
         */
        ListPreference textSizePref;
        ListPreference fontPref;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The hierarchy must be inflated first, because every findPreference call below
            // returns null until it is.
            setPreferencesFromResource(R.xml.preference, rootKey);
            textSizePref = findPreference(getString(R.string.pref_key_text_size));
            fontPref = getPreferenceManager().findPreference(getString(R.string.pref_key_text_font));
            // Each navigation row returns false from its click listener, so the preference also
            // gets its normal click handling after the activity is started.
            findPreference(getString(R.string.pref_key_about)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    return false;
                }
            });

            getPreferenceManager().findPreference(getString(R.string.pref_key_more)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), MoreActivity.class));
                    return false;
                }
            });

            getPreferenceManager().findPreference(getString(R.string.pref_key_read_artist)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), ArtistActivity.class));
                    return false;
                }
            });

            getPreferenceManager().findPreference(getString(R.string.pref_key_user)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), UserActivity.class));
                    return false;
                }
            });

            // This is declared final so the dialog callbacks created inside the click listener can
            // read and change the same checkbox.
            final CheckBoxPreference mobileNetworkPref = getPreferenceManager().findPreference(getString(R.string.pref_key_mobel_network_download));
            mobileNetworkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A checked box means mobile-network downloads are being allowed, so the
                    // change is applied only after the user confirms the warning. An unchecked box
                    // applies the change at once in the else branch.
                    if (mobileNetworkPref.isChecked()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.change_network_title);
                        builder.setMessage(R.string.mobel_network_worning);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocalBookActivity.applyMobileNetworkSetting();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining reverts the box to unchecked, and
                                // applyMobileNetworkSetting is not called.
                                mobileNetworkPref.setChecked(false);
                                dialog.dismiss();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without a button, for example with back,
                                // inverts whatever state the box shows at that moment.
                                mobileNetworkPref.setChecked(!mobileNetworkPref.isChecked());
                            }
                        });
                        builder.create().show();
                    } else {
                        LocalBookActivity.applyMobileNetworkSetting();
                    }
                    return false;
                }
            });
        }

        @Override
        public void onPause() {
            // The listener is removed in onPause to match its registration in onResume, so
            // preference changes are handled only while this fragment is in the foreground.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume() {
            // getEntry returns null when the stored value matches no entry in the list, for
            // example before any value has been saved. The summary is left unchanged in that case.
            if (textSizePref.getEntry() != null)
                textSizePref.setSummary(textSizePref.getEntry().toString());
            if (fontPref.getEntry() != null)
                fontPref.setSummary(fontPref.getEntry().toString());
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the text-size and font keys are handled here. Every other key that changes is
            // ignored.
            if (key.equals(getString(R.string.pref_key_text_size))) {
                textSizePref.setSummary(textSizePref.getEntry().toString());
            } else if (key.equals(getString(R.string.pref_key_text_font))) {
                fontPref.setSummary(fontPref.getEntry().toString());
                if (fontPref.getValue().equalsIgnoreCase("0")) { // system default font
                    ToastUtils.showShort(R.string.font_same_with_system);
                }
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // From API 21 up, the navigation bar height is added to the bottom padding and
            // clipping to padding is turned off. The rows can still scroll behind the bar, and the
            // last row can also scroll fully above it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RecyclerView listView = getListView();
                listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(),
                        listView.getPaddingRight(), listView.getPaddingBottom() + AppContext.getNavigationBarHeight());
                listView.setClipToPadding(false);
            }
        }
    }
}
