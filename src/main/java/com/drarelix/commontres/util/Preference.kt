package com.drarelix.commontres.util

/**
 * Save by SharedPreferences
 */
const val SHARED_NAME = "_preferences"
