// Stand-in for the host's presenter view contracts (called members only: none).
package com.cytavel.bundlelibrary.business.presenter.common

interface MessageView

interface ErrorMessageView

interface LoadingMessageView

interface LoadingView
