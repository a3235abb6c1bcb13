/*
 * Keeps the main screen's loading, offline and title state as LiveData. Page callbacks call the
 * setters, and the screen observes the read-only views. Each setter assigns value, so it must run
 * on the main thread.
 */
package com.normetor.shopspe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The main screen's page state: loading, offline, and the current page's title. */
class MainViewModel : ViewModel() {

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _isOffline = MutableLiveData(false)
    val isOffline: LiveData<Boolean> = _isOffline

    /**
     * Has no initial value, so pageTitle.value is null until the first title arrives.
     */
    private val _pageTitle = MutableLiveData<String?>()
    val pageTitle: LiveData<String?> = _pageTitle

    fun onPageStarted(url: String?) {
        _isLoading.value = true
    }

    fun onPageFinished() {
        _isLoading.value = false
    }

    fun setOffline(offline: Boolean) {
        _isOffline.value = offline
    }

    fun onTitleChanged(title: String?) {
        _pageTitle.value = title
    }
}
