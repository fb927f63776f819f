package com.symedor.signplysdk.model

// Callers branch on the ordinal, so the order must stay manual, field, fixed, float.
enum class SignplySDKWidgetType {
    manual, field, fixed, float
}
