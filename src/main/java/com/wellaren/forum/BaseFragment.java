package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The base of the app's forum screens. */
public abstract class BaseFragment extends Fragment {
}
