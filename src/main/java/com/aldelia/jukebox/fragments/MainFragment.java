package com.aldelia.jukebox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelia.jukebox.R;

/** The toolbar, with the Songs screen under it. */
public class MainFragment extends Fragment {
    public static Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.songs_container, new SongsFragment()).commit();
        }
        return rootView;
    }
}
