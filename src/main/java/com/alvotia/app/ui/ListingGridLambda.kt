package com.alvotia.app.ui
