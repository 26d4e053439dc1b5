/*
 * Dialog that lists three languages and passes the one the user taps to the host activity. The
 * list is a static field filled once by a static initializer. The same list backs the dialog's
 * ArrayAdapter, so the index of a tapped row maps straight to a LanguageInfo. onAttach requires
 * the host to implement the listener and applies the saved language, default "en", to the
 * resources before the dialog is built.
 */
package com.dorlavik.daelim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageFragment extends DialogFragment {
    ArrayAdapter<LanguageInfo> languageInfoArrayAdapter;

    /**
     * Shared by all instances; the order here sets the order of the rows and the meaning of the
     * which index in onClick.
     */
    static ArrayList<LanguageInfo> languageInfos = new ArrayList<>();

    static {
        languageInfos.add(new LanguageInfo("English", "en"));
        languageInfos.add(new LanguageInfo("Français", "fr"));
        languageInfos.add(new LanguageInfo("español", "es"));
    }

    /**
     * Pairs a display name with a language code; toString returns the name because ArrayAdapter
     * shows each item's toString as the row text.
     */
    public static class LanguageInfo {
        final String name;
        final String language;

        private LanguageInfo(String name, String language) {
            this.name = name;
            this.language = language;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnLanguageFragmentInteractionListener {
        void onSelectLanguage(LanguageInfo languageInfo);
    }

    private OnLanguageFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnLanguageFragmentInteractionListener) {
            mListener = (OnLanguageFragmentInteractionListener) context;
            // Defaults to English when no language has been saved yet.
            SharedPreferences pref = context.getSharedPreferences("AppConf", Activity.MODE_PRIVATE);
            String languageName = pref.getString("LANGUAGE_NAME", "English");
            String strLanguage = pref.getString("LANGUAGE", "en");
            Locale locale = new Locale(strLanguage);

            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLanguageFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the same static list as onClick, so the row positions and the list indexes stay
        // aligned.
        languageInfoArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, languageInfos);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(languageInfoArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position of the tapped row; the dialog stores nothing itself and
                // only passes the choice to the host.
                LanguageInfo languageInfo = languageInfos.get(which);
                mListener.onSelectLanguage(languageInfo);
            }
        });
        return builder.create();
    }
}
