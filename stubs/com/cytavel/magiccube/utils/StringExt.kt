// Stand-in for the company's MagicCube utilities.
package com.cytavel.magiccube.utils

fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

fun CharSequence?.hasText(): Boolean = !this.isNullOrBlank()
