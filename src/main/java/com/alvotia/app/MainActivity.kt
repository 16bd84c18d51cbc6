package com.alvotia.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alvotia.app.audio.Sfx
import com.alvotia.app.push.LocalNotify

class MainActivity : ComponentActivity() {
    val vm: GameVm by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onNotify(intent)
        setContent { Root(vm) }
    }

    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); onNotify(intent) }

    /** Bildirimden gelindiyse hedef sekme ve hub kök ekranın okuması için saklanır. */
    private fun onNotify(i: Intent?) {
        i?.getIntExtra("tab", -1)?.takeIf { it >= 0 }?.let { vm.tabRequest = it }
        i?.getStringExtra("hub")?.let { vm.hubRequest = it }
    }

    override fun onResume() { super.onResume(); LocalNotify.foreground = true; Sfx.onResume() }
    override fun onPause() { super.onPause(); LocalNotify.foreground = false; Sfx.onPause() }
}
