// Stand-in for Firebase's `Firebase.analytics` (not served here): the analytics stand-in without a Context.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(android.app.Application())
