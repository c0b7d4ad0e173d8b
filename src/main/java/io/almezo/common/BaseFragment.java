package io.almezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

/**
 * The hosting activity must implement FragmentListener; otherwise attach fails.
 */
public abstract class BaseFragment extends Fragment {
	protected FragmentListener mListener;
	private Animation.AnimationListener mAnimListener;

	// ============================ Methods ============================ //

	public String getClassName() {
		return getClass().getSimpleName();
	}

	public String getTitle() {
		return this.getClassName();
	}

	/**
	 * Dropped silently when the fragment is not attached.
	 */
	public void startIntent(Intent intent) {
		if (mListener != null) {
			mListener.onFragmentIntent(this, intent);
		}
	}

	public void startIntentForResult(Intent intent, int requestCode) {
		if (mListener != null) {
			mListener.onFragmentIntent(this, intent, requestCode);
		}
	}

	// ============================ Overrides ============================ //

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(this.getClassName(), "onCreate");
	}

	@Override
	public void onResume() {
		Log.i(this.getClassName(), "onResume");

		super.onResume();

		// A hidden fragment sends no resume notice. onHiddenChanged sends it later, when the
		// fragment is shown.
		if (this.isHidden()) {
			return;
		}

		if (mListener != null && !this.isEmbedded()) {
			mListener.onFragmentResumed(this, null);
			mListener.onFragmentResumed(this.getClassName(), null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(this.getClassName(), "onAttach");

		super.onAttach(activity);

		try {
			// Any other activity type fails here, and the error names the activity.
			mListener = (FragmentListener)activity;
			mListener.onFragmentAttached(this.getClassName());
		} catch (ClassCastException e) {
			throw new ClassCastException(activity + " must implement FragmentListener");
		}
	}

	@Override
	public void onDetach() {
		Log.i(this.getClassName(), "onDetach");

		super.onDetach();
		mListener = null;

		// hide keyboard
		KeyboardUtil.hideKeyboard(this.getActivity());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i(this.getClassName(), "onHiddenChanged: " + hidden);

		// hide keyboard
		if (this.getActivity() != null) {
			KeyboardUtil.hideKeyboard(this.getActivity());
		}

		super.onHiddenChanged(hidden);
		if (!hidden) {
			// onResume therefore runs on every unhide as well as on real resumes. Subclass code in
			// onResume must tolerate repeated calls.
			this.onResume();
		}
	}

	@Override
	public void onPause() {
		Log.i(this.getClassName(), "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(this.getClassName(), "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(this.getClassName(), "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public Animation onCreateAnimation(int transint, boolean enter, int nextAnim) {
		Log.i(this.getClassName(), "onCreateAnimation: " + transint + " @ " + enter + " @ " + nextAnim);

		// A custom animation is loaded only when there is both a resource id and a listener.
		// Otherwise the default behaviour applies.
		if (nextAnim == 0 || mAnimListener == null) {
			return super.onCreateAnimation(transint, enter, nextAnim);
		}

		Animation anim = AnimationUtils.loadAnimation(this.getActivity(), nextAnim);
		anim.setAnimationListener(mAnimListener);

		return anim;
	}

	// ============================ Common Overrides ============================ //
	// Following common APIs can be overridden in subclass to provide initialization
	// parameters to the activity.
	// For example, if a fragment does not need the toolbar on top, just override
	// shouldShowToolbar() to return false.

	/**
	 * If embedded is true, the listener is not notified when this fragment resumes.
	 */
	public boolean isEmbedded() {
		// Subclasses return true when they sit inside another screen and should not report
		// resumes.
		return false;
	}

	public boolean shouldShowToolbar() {
		return true;
	}

	// callback for toolbar-bottom section
	public boolean shouldShowToolbarBottom() {
		return true;
	}

	// callback for tab-bar section
	public boolean shouldShowTabBar() {
		return false;
	}

	// callback when toolbar-left clicked
	public boolean onBackClicked() {
		return false; // return true if you want to override default handler
	}

	// ============================ Public APIs ============================ //

	public void setAnimationListener(Animation.AnimationListener listener) {
		mAnimListener = listener;
	}

	protected void showNetworkToast() {
		this.getContext();
	}
}
