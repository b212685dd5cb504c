/*
 * A bare Fragment subclass that adds no behavior of its own.
 */
package com.wellaren.forum;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
