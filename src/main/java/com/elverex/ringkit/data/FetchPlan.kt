package com.elverex.ringkit.data

/** What a fetch needs before it can run, e.g. FetchPlan("needs the phone's network"). */
data class FetchPlan(val requirement: String)
