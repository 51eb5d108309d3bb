/*
 * Shows a social-account bind page in a WebView, built from the parameters carried by a bind
 * exception. newInstance copies the token, openId and URL into the fragment arguments.
 * onCreateView builds the WebView, then loadBindPage attaches the request parameters, shows a
 * loading dialog and loads the URL. The WebView's account callbacks save the account and report
 * login success, and back navigation follows the WebView's history.
 */
package com.xiaomi.passport.ui.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.xiaomi.accountsdk.account.data.AccountInfo
import com.xiaomi.passport.snscorelib.internal.util.SnsWebViewUtils
import com.xiaomi.passport.storage.AccountStore

class SnsBindFragment : AccountBaseFragment(), BackNavigable {
    companion object {
        fun newInstance(e: SnsBindException): SnsBindFragment {
            return SnsBindFragment().apply {
                arguments = Bundle().apply {
                    val parameter = e.bindParams
                    // These keys must match the ones loadBindPage reads back.
                    putString("sns_token_ph",parameter.snsTokenPh)
                    putString("sns_weixin_openId",parameter.snsWeixinOpenId)
                    putString("url",parameter.bindUrl)
                }
            }
        }
    }

    lateinit var mWebView: WebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // context!! throws if the fragment is not attached when the view is created.
        mWebView = object : SnsWebView(context!!){

            override fun handleAccountRedirect(accountInfo: AccountInfo): Boolean {
                // The account is stored before onLoginSuccess runs, so the store already holds it
                // when success is reported.
                AccountStore.saveAccount(context, accountInfo)
                this@SnsBindFragment.onLoginSuccess(accountInfo)
                return true
            }


            override fun handleAccountLoaded(accountInfo: AccountInfo): Boolean {
                AccountStore.saveAccount(context, accountInfo)
                this@SnsBindFragment.onLoginSuccess(accountInfo)
                return true

            }

            override fun onPageLoaded(view: WebView?, url: String?) {
                dismissLoadingDialog()
            }

        }
        // mWebView must be assigned first because loadBindPage sets parameters on it and loads
        // into it.
        loadBindPage()
        return mWebView
    }

    private fun loadBindPage(){
        val requestParams = HashMap<String, String>()
        // An absent or null argument makes the as String cast throw, so the fragment must be
        // created through newInstance.
        requestParams.put("sns_token_ph",arguments!!.get("sns_token_ph") as String)
        requestParams.put("sns_weixin_openId",arguments!!.get("sns_weixin_openId") as String)
        SnsWebViewUtils.setRequestParams(mWebView,requestParams)
        // The dialog stays up until onPageLoaded dismisses it.
        showLoadingDialog()
        mWebView.loadUrl(arguments!!.get("url") as String)
    }


    override fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    override fun goBack() {
        mWebView.goBack()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks a child of the root view up by id and remembers it.
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null result from findViewById is stored as null, so that id is looked up again on the
        // next call.
        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from the destroyed hierarchy from being returned after
        // the view is recreated.
        clearViewCache()
    }
}
