package com.symedor.signplysdk.model

import android.graphics.RectF

// A rect found on a PDF page; indexPage counts from 0.
data class RectFPage(var rectF: RectF, var indexPage: Int)
