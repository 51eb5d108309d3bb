/*
 * Base fragment for add-account screens that also serves as the LoginFlow callback. At onAttach it
 * binds to the host as an AddAccountListener and drops it at onDetach; navigation requests and
 * login success go to that listener, failures go to ErrorHandler, and the progress dialog goes to
 * LoadingHelper. Views are found by id through a per-fragment cache that onDestroyView empties, so
 * subclasses read fields with text() only while a view exists.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.ui.R;

import java.io.IOException;
import java.util.HashMap;

public class AccountBaseFragment extends Fragment implements LoginFlow.LoginCallback {

    /**
     * Set only between onAttach and onDetach; every forwarding callback checks it for null, so
     * results that arrive after detach are dropped.
     */
    private AddAccountListener listener;
    private final LoadingHelper loadingHelper = new LoadingHelper();
    private FragmentFactory fragmentFactory = new FragmentFactory();
    private final ErrorHandler errorHandler = new ErrorHandler();

    public final AddAccountListener getListener() {
        return listener;
    }

    public final FragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public final ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AddAccountListener; any other context fails at attach with a
        // RuntimeException rather than at first use.
        if (context instanceof AddAccountListener) {
            listener = (AddAccountListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AddAccountListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away and the cache is cleared after, so
        // views of the destroyed hierarchy are not returned once a new view is created.
        dismissLoadingDialog();
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onIoError(IOException e) {
        // These callbacks do nothing when getContext() returns null.
        if (getContext() != null) {
            // The root layout is found by R.id.fragment_main and cast to ConstraintLayout;
            // findCachedView returns null when no view exists.
            errorHandler.handleIOError(e, getContext(), (ConstraintLayout) findCachedView(R.id.fragment_main));
        }
    }

    @Override
    public void onFailure(Throwable tr) {
        if (getContext() != null) {
            errorHandler.handleFailure(tr, getContext());
        }
    }

    @Override
    public void showLoadingDialog() {
        if (getContext() != null) {
            loadingHelper.show(getContext());
        }
    }

    @Override
    public void dismissLoadingDialog() {
        loadingHelper.dismiss();
    }

    @Override
    public void onSnsBindRequired(SnsBindException e) {
        // Reads the field once into a local, so the null check and the call use the same
        // reference.
        AddAccountListener listener = this.listener;
        if (listener != null)
            listener.gotoFragment(fragmentFactory.getSnsBindFragment(e), true /*addToStack*/);
    }

    @Override
    public void onNotificationRequired(String url) {
        AddAccountListener listener = this.listener;
        if (listener != null)
            listener.gotoFragment(fragmentFactory.getWebLoginFragment(url), true/*addToStack*/);
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        AddAccountListener listener = this.listener;
        if (listener != null)
            listener.onAddAccountSuccess(accountInfo);
    }

    @Override
    public void gotoFragment(Fragment fragment, boolean addToStack) {
        AddAccountListener listener = this.listener;
        if (listener != null) {
            listener.gotoFragment(fragment, addToStack);
        }
    }

    /** The text of this fragment's field with the id. */
    protected String text(int id) {
        // Throws ClassCastException if the id is not an EditText, and NullPointerException if no
        // view has that id.
        return ((EditText) findCachedView(id)).getText().toString();
    }

    /**
     * Maps boxed view ids to views; findCachedView creates it lazily, and clearViewCache empties
     * it without dropping it.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Looks up a view of this fragment by id and caches the result.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);

        if (view == null) {
            View rootView = getView();
            // Before the view is created or after it is destroyed, nothing is looked up or cached.
            if (rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                // A null from findViewById is stored too, but get then yields null again, so a
                // missing id is searched on every call.
                viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }
}
