/*
 * Shows a first-run tour as a full-screen dialog that pages through seven fixed feature cards,
 * each with an emoji, a title, bullet points and a button that sends the player to part of the
 * game. TourScreen builds one pager over the TourCards list. That pager's state is the one value
 * that the page counter, the dots and the next/start button all read and move. Scrolling goes
 * through a single remembered coroutine scope because the pager's scroll calls suspend. The caller
 * owns both outcomes: onClose ends the tour, and onGo receives a card's tab index and optional hub
 * key.
 */
package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/** Tour cards: emoji, title, bullet points, target tab, optional hub key and the label of the "go" button. */
private val TourCards: List<TourCard> = listOf(
    TourCard(
        "🗺️", "Şehir Dışı: harita ve AFK savaş",
        listOf(
            "Şehir Dışı sekmesinden bir harita seç ve BAŞLAT: sen yokken savaşır; XP, altın ve ganimet kazanırsın.",
            "Seviyene uygun haritayı seç; çok üstteki haritalar zorlar ve XP düşer.",
            "Madene gidip malzeme kaz; Boss ve Arena günlük haklarla oynanır.",
            "Topluluk > Haftalık sekmesinde sunucunun ortak haftalık görevleri var; hedef tutarsa katkı yapan herkes ödül alır.",
            "Boss sekmesindeki Dünya Bossu tüm oyuncuların ortak haftalık bossudur: 2 günde 1 saldır, hasar sıralamasına gir.",
        ),
        1, null, "ŞEHİR DIŞINA GİT",
    ),
    TourCard(
        "🎁", "Ganimet kasaları",
        listOf(
            "Savaşta düşen kasaları Ganimet sekmesinde aç: eşya, malzeme ya da parça çıkar.",
            "Efsane kasalardan en güçlü eşyalar gelir; boss kasaları da değerlidir.",
            "İstersen kötü eşyaları otomatik parçalatabilirsin.",
        ),
        2, "crates", "KASALARA GİT",
    ),
    TourCard(
        "🎒", "Çanta ve kahraman",
        listOf(
            "Yeni eşyaya dokun ve TAK; ▲ işareti daha güçlü demektir.",
            "Eşyaların şarjı AFK'da azalır; şarj parçasıyla doldur.",
            "Parçacıklarla eşyaya yeni damga ekleyebilirsin.",
        ),
        2, "bag", "ÇANTAYA GİT",
    ),
    TourCard(
        "🔨", "Demirci",
        listOf(
            "Malzemelerle istediğin eşyayı üret; kalite ve süre seçilir.",
            "Eşya parçalayınca malzemenin bir kısmı geri gelir.",
            "Demir, bronz, gümüş için Maden'e gitmen gerekir.",
        ),
        3, "forge", "DEMİRCİYE GİT",
    ),
    TourCard(
        "⚖️", "Şehir: Pazar, Müzayede, Demirci",
        listOf(
            "Pazar: sabit fiyatlı ilanlarla eşya, malzeme ve parça al-sat.",
            "Müzayede: eşyanı 1, 3, 6 ya da 12 saatlik açık artırmaya koy; teklifin geçilince ve satılınca bildirim gelir.",
            "Yeni hesaplar ilk 6 saat ticaret yapamaz.",
        ),
        3, "auction", "ŞEHRE GİT",
    ),
    TourCard(
        "🏰", "Klan",
        listOf(
            "Bir klan kur ya da başvur: ortak kasa, ana ev ve eşya deposu.",
            "Klan mutfağında üretilen yemek bufları (hasar, altın, düşme şansı…) günde bir kez alınır.",
            "5'e 5 klan savaşı: bahisli ya da bahissiz meydan oku.",
            "Klan bossu: günde 1 kez 5 kişiyle aynı anda saldırın; canı günler boyunca düşer, yıkılınca hasar verenlere ödül.",
        ),
        4, "clan", "KLANA GİT",
    ),
    TourCard(
        "👤", "Profil ve topluluk",
        listOf(
            "Profil resmini ve açıklamanı seç; başkaları kahramanını ve eşyalarını görür.",
            "Arkadaş ekle, sohbet et, sıralamada yüksel.",
            "Günlük ödül, başarılar ve ayarlar üstteki ☰ menüde.",
        ),
        4, "profile", "PROFİLE GİT",
    ),
)

/** Full-screen dialog that pages through [TourCards]; each card's button calls [onGo] with its tab and hub. */
@Composable
fun TourScreen(onClose: () -> Unit, onGo: (Int, String?) -> Unit) {
    // The page count is a lambda over the fixed list, so it is 7. Because the state is remembered,
    // the current page survives recomposition while the dialog stays shown.
    val state = rememberPagerState(pageCount = { TourCards.size })
    // animateScrollToPage is a suspend function, so taps on dots and on the next button launch it
    // in this scope. The scope is tied to this composable and is cancelled when the composable
    // leaves composition.
    val scope = rememberCoroutineScope()
    // A back press or any other dismiss request goes straight to onClose, the same callback the
    // skip and start buttons use. Turning off the platform default width and system-window fitting
    // lets the dialog draw edge to edge.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        KeepBarsHidden()
        // The backdrop is 0xE6 alpha black, about 90% opaque, so the screen behind stays faintly
        // visible. The dialog no longer fits system windows, so the safe-drawing insets padding
        // keeps the card clear of the bars and cutouts.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xE6000000))
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Ornate(Modifier.fillMaxWidth(), padding = 14.dp) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The header holds a weighted title, which takes the free width and pushes the
                    // counter to the right edge.
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "OYUNA HOŞ GELDİN",
                            Modifier.weight(1f),
                            color = C.gold,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = display,
                        )
                        // The counter is one-based for display: on pager index 0 it reads "1 / 7",
                        // and on index 6 it reads "7 / 7".
                        Text("${state.currentPage + 1} / ${TourCards.size}", color = C.muted, fontSize = 13.sp)
                    }
                    // Each page is one TourCard picked by its index. The minimum height of 330 dp
                    // keeps the pager from shrinking to fit a short card, so the controls below
                    // stay at a steady height for most cards.
                    HorizontalPager(
                        state = state,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 330.dp),
                        pageSpacing = 12.dp,
                    ) { i ->
                        val c = TourCards[i]
                        // The card face uses a brown vertical gradient clipped to the same 14 dp
                        // rounded shape as its border, so the fill and the outline share corners.
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(Brush.verticalGradient(listOf(Color(0xFF4A3A28), Color(0xFF241A10))))
                                .border(2.dp, Color(0xFF8A6A3A), RoundedCornerShape(14.dp))
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // An 84 dp gold-ringed circle frames the card's emoji at 44 sp.
                            Box(
                                Modifier
                                    .size(84.dp)
                                    .clip(CircleShape)
                                    .background(Color(0xFF2E2216))
                                    .border(3.dp, Color(0xFFE6C070), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(c.emoji, fontSize = 44.sp)
                            }
                            // Only the title passes through trUp; the bullet points below are
                            // shown as written.
                            Text(
                                c.title.trUp(),
                                color = C.gold,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = display,
                                textAlign = TextAlign.Center,
                            )
                            // Each point becomes its own full-width line with a bullet prefix. The
                            // card's height therefore grows with the number of points, from three
                            // to five in this list.
                            for (p in c.points) {
                                Text(
                                    "• $p",
                                    Modifier.fillMaxWidth(),
                                    color = C.text,
                                    fontSize = 14.sp,
                                    lineHeight = 19.sp,
                                )
                            }
                            Spacer(Modifier.weight(1f, fill = false))
                            // The go button hands this card's tab and hub to the caller; the first
                            // card passes a null hub. The tour does not call onClose here, so
                            // whether it closes after navigation is up to onGo.
                            FancyButton(
                                c.goLabel,
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = 14,
                                height = 46.dp,
                                onClick = { onGo(c.tab, c.hub) },
                            )
                        }
                    }
                    // Page dots; the current page is larger and gold, tapping a dot scrolls to its page.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // There is one dot per card. Because each dot reads currentPage, every dot
                        // recomposes when the page changes: the current dot is 11 dp and gold, and
                        // the others are 8 dp and dim.
                        for (i in 0 until TourCards.size) {
                            Box(
                                Modifier
                                    .size(if (i == state.currentPage) 11.dp else 8.dp)
                                    .clip(CircleShape)
                                    .background(if (i == state.currentPage) C.gold else Color(0xFF6A5A40))
                                    .clickable { scope.launch { state.animateScrollToPage(i) } },
                            )
                        }
                    }
                    // The two bottom buttons split the width equally through matching weights.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Skip ends the tour from any page by the same onClose path as a dismiss.
                        FancyButton(
                            "ATLA",
                            modifier = Modifier.weight(1f),
                            fontSize = 15,
                            height = 48.dp,
                            primary = false,
                            onClick = { onClose() },
                        )
                        // This is recomputed on each page change, and it is true only on index 6
                        // of the seven cards. It picks both the label and the primary styling of
                        // the next button.
                        val last = state.currentPage == TourCards.size - 1
                        FancyButton(
                            if (last) "BAŞLA!" else "İLERİ ▶",
                            modifier = Modifier.weight(1f),
                            fontSize = 15,
                            height = 48.dp,
                            primary = last,
                            onClick = {
                                if (last) {
                                    // On the last card, start closes the tour rather than
                                    // scrolling, because there is no page after index 6.
                                    onClose()
                                } else {
                                    // The target is read when the coroutine runs. For example,
                                    // from index 2 (shown "3 / 7") it animates to index 3. The
                                    // last-page check above keeps this from asking for index 7.
                                    scope.launch { state.animateScrollToPage(state.currentPage + 1) }
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/** A feature-tour card: [tab] is the tab, [hub] the hub section (may be absent). */
private data class TourCard(
    val emoji: String,
    val title: String,
    val points: List<String>,
    val tab: Int,
    val hub: String?,
    val goLabel: String,
)
