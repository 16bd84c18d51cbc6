package com.alvotia.app.ui

import androidx.compose.runtime.MutableState
import com.alvotia.app.data.ClanBrief

// Helpers that read and write the selected clan brief for the clan ranking list.
private fun getSelectedBrief(sel: MutableState<ClanBrief?>): ClanBrief? = sel.value

private fun setSelectedBrief(sel: MutableState<ClanBrief?>, brief: ClanBrief?) {
    // Passing null clears the selection; readers of this state recompose.
    sel.value = brief
}

private fun onRankingBriefClick(
    cb: ClanBrief,
    sel: MutableState<ClanBrief?>
) {
    // Clicking the already selected brief keeps it selected; it never toggles off.
    setSelectedBrief(sel, cb)
}
