package com.symedor.signplysdk.model

// The request's widgetType and the parcel carry the ordinal, so the order must stay manual, field,
// fixed, float.
enum class SignplySDKWidgetType {
    manual, field, fixed, float
}
