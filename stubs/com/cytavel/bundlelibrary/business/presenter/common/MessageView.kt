// Stand-in for the host's presenter view contracts: messages, loading and errors a presenter
// shows through its screen.
package com.cytavel.bundlelibrary.business.presenter.common

interface MessageView {
    fun showMessage(message: String?)
}

interface ErrorMessageView

interface LoadingMessageView {
    fun showLoading(message: String?)

    fun hideLoading()
}

interface LoadingView
