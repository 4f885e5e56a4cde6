package com.ralroria.bcom.interfaces

interface OnCompleteListener<T> {
    fun onSuccess(obj: T)
}
