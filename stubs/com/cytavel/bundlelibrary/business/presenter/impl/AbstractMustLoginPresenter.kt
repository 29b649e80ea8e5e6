// Stand-in for the host's presenter base for screens that need a signed-in user.
package com.cytavel.bundlelibrary.business.presenter.impl

import android.content.Context

abstract class AbstractMustLoginPresenter(context: Context, view: Any?) : AbstractPresenter(context, view)
