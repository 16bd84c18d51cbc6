/*
 * Holds fixed lookup tables that turn a position from 0 to 19 into a drawable resource id, with
 * one IntArray per group of art. Every array is built once, when the ItemArt object is first
 * touched, and the same instance is then shared by every reader. A caller picks an array by
 * property name and indexes into it, and nothing here checks that index, so the caller must keep
 * it in range. Each array lists its drawables in the order of the two-digit suffix in their names,
 * so that suffix equals the index.
 */
package com.alvotia.app.ui

import com.alvotia.app.R

/**
 * Drawable resource ids for item art, one array of twenty per item category.
 */
object ItemArt {

    /**
     * Index k yields the ic_sw_ drawable whose suffix is k written as two digits, so sw[0] is
     * ic_sw_00 and sw[19] is ic_sw_19; reading sw[20] or sw[-1] throws
     * ArrayIndexOutOfBoundsException instead of returning a fallback id.
     */
    val sw = intArrayOf(
        R.drawable.ic_sw_00, R.drawable.ic_sw_01, R.drawable.ic_sw_02, R.drawable.ic_sw_03, R.drawable.ic_sw_04,
        R.drawable.ic_sw_05, R.drawable.ic_sw_06, R.drawable.ic_sw_07, R.drawable.ic_sw_08, R.drawable.ic_sw_09,
        R.drawable.ic_sw_10, R.drawable.ic_sw_11, R.drawable.ic_sw_12, R.drawable.ic_sw_13, R.drawable.ic_sw_14,
        R.drawable.ic_sw_15, R.drawable.ic_sw_16, R.drawable.ic_sw_17, R.drawable.ic_sw_18, R.drawable.ic_sw_19,
    )

    /**
     * lsw is separate from sw even though the names share letters: lsw[5] resolves to ic_lsw_05
     * and never to an ic_sw_ resource, so reading the wrong property shows different art without
     * any error.
     */
    val lsw = intArrayOf(
        R.drawable.ic_lsw_00, R.drawable.ic_lsw_01, R.drawable.ic_lsw_02, R.drawable.ic_lsw_03, R.drawable.ic_lsw_04,
        R.drawable.ic_lsw_05, R.drawable.ic_lsw_06, R.drawable.ic_lsw_07, R.drawable.ic_lsw_08, R.drawable.ic_lsw_09,
        R.drawable.ic_lsw_10, R.drawable.ic_lsw_11, R.drawable.ic_lsw_12, R.drawable.ic_lsw_13, R.drawable.ic_lsw_14,
        R.drawable.ic_lsw_15, R.drawable.ic_lsw_16, R.drawable.ic_lsw_17, R.drawable.ic_lsw_18, R.drawable.ic_lsw_19,
    )
    /**
     * Being an IntArray, ax stores raw resource ints; the val stops the property from pointing at
     * another array, but a caller can still write ax[3] = x, and every later reader sees that
     * write because the object has a single instance.
     */
    val ax = intArrayOf(
        R.drawable.ic_ax_00, R.drawable.ic_ax_01, R.drawable.ic_ax_02, R.drawable.ic_ax_03, R.drawable.ic_ax_04,
        R.drawable.ic_ax_05, R.drawable.ic_ax_06, R.drawable.ic_ax_07, R.drawable.ic_ax_08, R.drawable.ic_ax_09,
        R.drawable.ic_ax_10, R.drawable.ic_ax_11, R.drawable.ic_ax_12, R.drawable.ic_ax_13, R.drawable.ic_ax_14,
        R.drawable.ic_ax_15, R.drawable.ic_ax_16, R.drawable.ic_ax_17, R.drawable.ic_ax_18, R.drawable.ic_ax_19,
    )
    /**
     * The trailing comma after ic_plz_19 adds no element, so plz.size is 20; appending ic_plz_20
     * on its own line would make the size 21 and widen the valid index range to 0 through 20.
     */
    val plz = intArrayOf(
        R.drawable.ic_plz_00, R.drawable.ic_plz_01, R.drawable.ic_plz_02, R.drawable.ic_plz_03, R.drawable.ic_plz_04,
        R.drawable.ic_plz_05, R.drawable.ic_plz_06, R.drawable.ic_plz_07, R.drawable.ic_plz_08, R.drawable.ic_plz_09,
        R.drawable.ic_plz_10, R.drawable.ic_plz_11, R.drawable.ic_plz_12, R.drawable.ic_plz_13, R.drawable.ic_plz_14,
        R.drawable.ic_plz_15, R.drawable.ic_plz_16, R.drawable.ic_plz_17, R.drawable.ic_plz_18, R.drawable.ic_plz_19,
    )
    /**
     * Each entry is a field of the generated R class, so renaming or deleting a drawable such as
     * ic_alz_14 from the resources makes this line fail to compile instead of failing at run time.
     */
    val alz = intArrayOf(
        R.drawable.ic_alz_00, R.drawable.ic_alz_01, R.drawable.ic_alz_02, R.drawable.ic_alz_03, R.drawable.ic_alz_04,
        R.drawable.ic_alz_05, R.drawable.ic_alz_06, R.drawable.ic_alz_07, R.drawable.ic_alz_08, R.drawable.ic_alz_09,
        R.drawable.ic_alz_10, R.drawable.ic_alz_11, R.drawable.ic_alz_12, R.drawable.ic_alz_13, R.drawable.ic_alz_14,
        R.drawable.ic_alz_15, R.drawable.ic_alz_16, R.drawable.ic_alz_17, R.drawable.ic_alz_18, R.drawable.ic_alz_19,
    )
    /**
     * The id values come from the build's resource table and can change between builds, so
     * anything stored should be the index into gog, for example 8, rather than the int that gog[8]
     * returns.
     */
    val gog = intArrayOf(
        R.drawable.ic_gog_00, R.drawable.ic_gog_01, R.drawable.ic_gog_02, R.drawable.ic_gog_03, R.drawable.ic_gog_04,
        R.drawable.ic_gog_05, R.drawable.ic_gog_06, R.drawable.ic_gog_07, R.drawable.ic_gog_08, R.drawable.ic_gog_09,
        R.drawable.ic_gog_10, R.drawable.ic_gog_11, R.drawable.ic_gog_12, R.drawable.ic_gog_13, R.drawable.ic_gog_14,
        R.drawable.ic_gog_15, R.drawable.ic_gog_16, R.drawable.ic_gog_17, R.drawable.ic_gog_18, R.drawable.ic_gog_19,
    )
    /**
     * Order is positional and unchecked: swapping ic_der_09 and ic_der_10 here would make der[9]
     * return ic_der_10 while the code still compiles.
     */
    val der = intArrayOf(
        R.drawable.ic_der_00, R.drawable.ic_der_01, R.drawable.ic_der_02, R.drawable.ic_der_03, R.drawable.ic_der_04,
        R.drawable.ic_der_05, R.drawable.ic_der_06, R.drawable.ic_der_07, R.drawable.ic_der_08, R.drawable.ic_der_09,
        R.drawable.ic_der_10, R.drawable.ic_der_11, R.drawable.ic_der_12, R.drawable.ic_der_13, R.drawable.ic_der_14,
        R.drawable.ic_der_15, R.drawable.ic_der_16, R.drawable.ic_der_17, R.drawable.ic_der_18, R.drawable.ic_der_19,
    )
    /**
     * yel.indexOf(id) maps an id back to its position, so indexOf of ic_yel_06 gives 6, and it
     * gives -1 for an id taken from any other array.
     */
    val yel = intArrayOf(
        R.drawable.ic_yel_00, R.drawable.ic_yel_01, R.drawable.ic_yel_02, R.drawable.ic_yel_03, R.drawable.ic_yel_04,
        R.drawable.ic_yel_05, R.drawable.ic_yel_06, R.drawable.ic_yel_07, R.drawable.ic_yel_08, R.drawable.ic_yel_09,
        R.drawable.ic_yel_10, R.drawable.ic_yel_11, R.drawable.ic_yel_12, R.drawable.ic_yel_13, R.drawable.ic_yel_14,
        R.drawable.ic_yel_15, R.drawable.ic_yel_16, R.drawable.ic_yel_17, R.drawable.ic_yel_18, R.drawable.ic_yel_19,
    )
    /**
     * This array is created together with all the others during object initialization, so the
     * first access to any property, ItemArt.dx included, builds every array in the object.
     */
    val dx = intArrayOf(
        R.drawable.ic_dx_00, R.drawable.ic_dx_01, R.drawable.ic_dx_02, R.drawable.ic_dx_03, R.drawable.ic_dx_04,
        R.drawable.ic_dx_05, R.drawable.ic_dx_06, R.drawable.ic_dx_07, R.drawable.ic_dx_08, R.drawable.ic_dx_09,
        R.drawable.ic_dx_10, R.drawable.ic_dx_11, R.drawable.ic_dx_12, R.drawable.ic_dx_13, R.drawable.ic_dx_14,
        R.drawable.ic_dx_15, R.drawable.ic_dx_16, R.drawable.ic_dx_17, R.drawable.ic_dx_18, R.drawable.ic_dx_19,
    )
    /**
     * dg[dg.lastIndex] and dg[19] are the same element, ic_dg_19; lastIndex keeps such a lookup
     * right if the list grows or shrinks.
     */
    val dg = intArrayOf(
        R.drawable.ic_dg_00, R.drawable.ic_dg_01, R.drawable.ic_dg_02, R.drawable.ic_dg_03, R.drawable.ic_dg_04,
        R.drawable.ic_dg_05, R.drawable.ic_dg_06, R.drawable.ic_dg_07, R.drawable.ic_dg_08, R.drawable.ic_dg_09,
        R.drawable.ic_dg_10, R.drawable.ic_dg_11, R.drawable.ic_dg_12, R.drawable.ic_dg_13, R.drawable.ic_dg_14,
        R.drawable.ic_dg_15, R.drawable.ic_dg_16, R.drawable.ic_dg_17, R.drawable.ic_dg_18, R.drawable.ic_dg_19,
    )
    /**
     * The 2 is part of the name and not an index: sw2[2] resolves to ic_sw2_02, while sw[2]
     * further up is ic_sw_02.
     */
    val sw2 = intArrayOf(
        R.drawable.ic_sw2_00, R.drawable.ic_sw2_01, R.drawable.ic_sw2_02, R.drawable.ic_sw2_03, R.drawable.ic_sw2_04,
        R.drawable.ic_sw2_05, R.drawable.ic_sw2_06, R.drawable.ic_sw2_07, R.drawable.ic_sw2_08, R.drawable.ic_sw2_09,
        R.drawable.ic_sw2_10, R.drawable.ic_sw2_11, R.drawable.ic_sw2_12, R.drawable.ic_sw2_13, R.drawable.ic_sw2_14,
        R.drawable.ic_sw2_15, R.drawable.ic_sw2_16, R.drawable.ic_sw2_17, R.drawable.ic_sw2_18, R.drawable.ic_sw2_19,
    )
    /**
     * To clamp an out-of-range position before a lookup, ar[k.coerceIn(0, ar.lastIndex)] turns k =
     * 25 into 19 and k = -3 into 0, which gives ic_ar_19 and ic_ar_00.
     */
    val ar = intArrayOf(
        R.drawable.ic_ar_00, R.drawable.ic_ar_01, R.drawable.ic_ar_02, R.drawable.ic_ar_03, R.drawable.ic_ar_04,
        R.drawable.ic_ar_05, R.drawable.ic_ar_06, R.drawable.ic_ar_07, R.drawable.ic_ar_08, R.drawable.ic_ar_09,
        R.drawable.ic_ar_10, R.drawable.ic_ar_11, R.drawable.ic_ar_12, R.drawable.ic_ar_13, R.drawable.ic_ar_14,
        R.drawable.ic_ar_15, R.drawable.ic_ar_16, R.drawable.ic_ar_17, R.drawable.ic_ar_18, R.drawable.ic_ar_19,
    )
    /**
     * Wrapping with Math.floorMod(k, lr.size) maps 23 to 3 and -23 to 17, so lr[Math.floorMod(23,
     * 20)] is ic_lr_03, where the % operator would give -3 for k = -23 and throw on the read.
     */
    val lr = intArrayOf(
        R.drawable.ic_lr_00, R.drawable.ic_lr_01, R.drawable.ic_lr_02, R.drawable.ic_lr_03, R.drawable.ic_lr_04,
        R.drawable.ic_lr_05, R.drawable.ic_lr_06, R.drawable.ic_lr_07, R.drawable.ic_lr_08, R.drawable.ic_lr_09,
        R.drawable.ic_lr_10, R.drawable.ic_lr_11, R.drawable.ic_lr_12, R.drawable.ic_lr_13, R.drawable.ic_lr_14,
        R.drawable.ic_lr_15, R.drawable.ic_lr_16, R.drawable.ic_lr_17, R.drawable.ic_lr_18, R.drawable.ic_lr_19,
    )
    /**
     * he.getOrNull(k) and he.getOrElse(k) { fallback } read without throwing; for k = 20 the first
     * returns null and the second returns the fallback.
     */
    val he = intArrayOf(
        R.drawable.ic_he_00, R.drawable.ic_he_01, R.drawable.ic_he_02, R.drawable.ic_he_03, R.drawable.ic_he_04,
        R.drawable.ic_he_05, R.drawable.ic_he_06, R.drawable.ic_he_07, R.drawable.ic_he_08, R.drawable.ic_he_09,
        R.drawable.ic_he_10, R.drawable.ic_he_11, R.drawable.ic_he_12, R.drawable.ic_he_13, R.drawable.ic_he_14,
        R.drawable.ic_he_15, R.drawable.ic_he_16, R.drawable.ic_he_17, R.drawable.ic_he_18, R.drawable.ic_he_19,
    )
    /**
     * The value hv[k] is only a resource key; no image is loaded when this array is built, only
     * when the int is handed to an Android resource API, so building hv costs twenty int stores.
     */
    val hv = intArrayOf(
        R.drawable.ic_hv_00, R.drawable.ic_hv_01, R.drawable.ic_hv_02, R.drawable.ic_hv_03, R.drawable.ic_hv_04,
        R.drawable.ic_hv_05, R.drawable.ic_hv_06, R.drawable.ic_hv_07, R.drawable.ic_hv_08, R.drawable.ic_hv_09,
        R.drawable.ic_hv_10, R.drawable.ic_hv_11, R.drawable.ic_hv_12, R.drawable.ic_hv_13, R.drawable.ic_hv_14,
        R.drawable.ic_hv_15, R.drawable.ic_hv_16, R.drawable.ic_hv_17, R.drawable.ic_hv_18, R.drawable.ic_hv_19,
    )
    /**
     * bo.copyOf() gives a caller its own array whose writes leave the shared bo untouched, and its
     * element 0 still starts as ic_bo_00.
     */
    val bo = intArrayOf(
        R.drawable.ic_bo_00, R.drawable.ic_bo_01, R.drawable.ic_bo_02, R.drawable.ic_bo_03, R.drawable.ic_bo_04,
        R.drawable.ic_bo_05, R.drawable.ic_bo_06, R.drawable.ic_bo_07, R.drawable.ic_bo_08, R.drawable.ic_bo_09,
        R.drawable.ic_bo_10, R.drawable.ic_bo_11, R.drawable.ic_bo_12, R.drawable.ic_bo_13, R.drawable.ic_bo_14,
        R.drawable.ic_bo_15, R.drawable.ic_bo_16, R.drawable.ic_bo_17, R.drawable.ic_bo_18, R.drawable.ic_bo_19,
    )
    /**
     * be and bo differ in one letter yet hold different drawables; be[0] is ic_be_00, so mixing
     * the two up compiles and only shows on screen.
     */
    val be = intArrayOf(
        R.drawable.ic_be_00, R.drawable.ic_be_01, R.drawable.ic_be_02, R.drawable.ic_be_03, R.drawable.ic_be_04,
        R.drawable.ic_be_05, R.drawable.ic_be_06, R.drawable.ic_be_07, R.drawable.ic_be_08, R.drawable.ic_be_09,
        R.drawable.ic_be_10, R.drawable.ic_be_11, R.drawable.ic_be_12, R.drawable.ic_be_13, R.drawable.ic_be_14,
        R.drawable.ic_be_15, R.drawable.ic_be_16, R.drawable.ic_be_17, R.drawable.ic_be_18, R.drawable.ic_be_19,
    )
    /**
     * Index and suffix stay aligned only because the list runs from 00 to 19 with no gaps; if
     * ic_ne_07 were removed, ne[7] would become ic_ne_08 and every later index would shift down by
     * one.
     */
    val ne = intArrayOf(
        R.drawable.ic_ne_00, R.drawable.ic_ne_01, R.drawable.ic_ne_02, R.drawable.ic_ne_03, R.drawable.ic_ne_04,
        R.drawable.ic_ne_05, R.drawable.ic_ne_06, R.drawable.ic_ne_07, R.drawable.ic_ne_08, R.drawable.ic_ne_09,
        R.drawable.ic_ne_10, R.drawable.ic_ne_11, R.drawable.ic_ne_12, R.drawable.ic_ne_13, R.drawable.ic_ne_14,
        R.drawable.ic_ne_15, R.drawable.ic_ne_16, R.drawable.ic_ne_17, R.drawable.ic_ne_18, R.drawable.ic_ne_19,
    )
    /**
     * Comparing ea with another IntArray needs contentEquals, since == on two IntArray values
     * compares references and is false for a copy holding the same twenty ids.
     */
    val ea = intArrayOf(
        R.drawable.ic_ea_00, R.drawable.ic_ea_01, R.drawable.ic_ea_02, R.drawable.ic_ea_03, R.drawable.ic_ea_04,
        R.drawable.ic_ea_05, R.drawable.ic_ea_06, R.drawable.ic_ea_07, R.drawable.ic_ea_08, R.drawable.ic_ea_09,
        R.drawable.ic_ea_10, R.drawable.ic_ea_11, R.drawable.ic_ea_12, R.drawable.ic_ea_13, R.drawable.ic_ea_14,
        R.drawable.ic_ea_15, R.drawable.ic_ea_16, R.drawable.ic_ea_17, R.drawable.ic_ea_18, R.drawable.ic_ea_19,
    )
    /**
     * br.size is fixed at 20 once the object initializes, because an IntArray cannot grow; adding
     * art means editing this list and rebuilding.
     */
    val br = intArrayOf(
        R.drawable.ic_br_00, R.drawable.ic_br_01, R.drawable.ic_br_02, R.drawable.ic_br_03, R.drawable.ic_br_04,
        R.drawable.ic_br_05, R.drawable.ic_br_06, R.drawable.ic_br_07, R.drawable.ic_br_08, R.drawable.ic_br_09,
        R.drawable.ic_br_10, R.drawable.ic_br_11, R.drawable.ic_br_12, R.drawable.ic_br_13, R.drawable.ic_br_14,
        R.drawable.ic_br_15, R.drawable.ic_br_16, R.drawable.ic_br_17, R.drawable.ic_br_18, R.drawable.ic_br_19,
    )
    /**
     * ayd, ayc, ayz, ayy and aya are separate arrays; ayd[11] is ic_ayd_11 and has no link to
     * ayc[11] or ayz[11] beyond sharing the index.
     */
    val ayd = intArrayOf(
        R.drawable.ic_ayd_00, R.drawable.ic_ayd_01, R.drawable.ic_ayd_02, R.drawable.ic_ayd_03, R.drawable.ic_ayd_04,
        R.drawable.ic_ayd_05, R.drawable.ic_ayd_06, R.drawable.ic_ayd_07, R.drawable.ic_ayd_08, R.drawable.ic_ayd_09,
        R.drawable.ic_ayd_10, R.drawable.ic_ayd_11, R.drawable.ic_ayd_12, R.drawable.ic_ayd_13, R.drawable.ic_ayd_14,
        R.drawable.ic_ayd_15, R.drawable.ic_ayd_16, R.drawable.ic_ayd_17, R.drawable.ic_ayd_18, R.drawable.ic_ayd_19,
    )
    /**
     * ayc.withIndex() pairs each id with its position, for example index 4 with ic_ayc_04, so all
     * twenty can be listed while the index is kept for a later lookup.
     */
    val ayc = intArrayOf(
        R.drawable.ic_ayc_00, R.drawable.ic_ayc_01, R.drawable.ic_ayc_02, R.drawable.ic_ayc_03, R.drawable.ic_ayc_04,
        R.drawable.ic_ayc_05, R.drawable.ic_ayc_06, R.drawable.ic_ayc_07, R.drawable.ic_ayc_08, R.drawable.ic_ayc_09,
        R.drawable.ic_ayc_10, R.drawable.ic_ayc_11, R.drawable.ic_ayc_12, R.drawable.ic_ayc_13, R.drawable.ic_ayc_14,
        R.drawable.ic_ayc_15, R.drawable.ic_ayc_16, R.drawable.ic_ayc_17, R.drawable.ic_ayc_18, R.drawable.ic_ayc_19,
    )
    /**
     * ayz.random() picks one of the twenty ids with equal chance, while ayz.indices.random() picks
     * the index, which is the value to keep if the choice must be restored later.
     */
    val ayz = intArrayOf(
        R.drawable.ic_ayz_00, R.drawable.ic_ayz_01, R.drawable.ic_ayz_02, R.drawable.ic_ayz_03, R.drawable.ic_ayz_04,
        R.drawable.ic_ayz_05, R.drawable.ic_ayz_06, R.drawable.ic_ayz_07, R.drawable.ic_ayz_08, R.drawable.ic_ayz_09,
        R.drawable.ic_ayz_10, R.drawable.ic_ayz_11, R.drawable.ic_ayz_12, R.drawable.ic_ayz_13, R.drawable.ic_ayz_14,
        R.drawable.ic_ayz_15, R.drawable.ic_ayz_16, R.drawable.ic_ayz_17, R.drawable.ic_ayz_18, R.drawable.ic_ayz_19,
    )
    /**
     * ayy is never empty, so ayy.first() and ayy.last() do not throw; unless an element was
     * overwritten they return ic_ayy_00 and ic_ayy_19.
     */
    val ayy = intArrayOf(
        R.drawable.ic_ayy_00, R.drawable.ic_ayy_01, R.drawable.ic_ayy_02, R.drawable.ic_ayy_03, R.drawable.ic_ayy_04,
        R.drawable.ic_ayy_05, R.drawable.ic_ayy_06, R.drawable.ic_ayy_07, R.drawable.ic_ayy_08, R.drawable.ic_ayy_09,
        R.drawable.ic_ayy_10, R.drawable.ic_ayy_11, R.drawable.ic_ayy_12, R.drawable.ic_ayy_13, R.drawable.ic_ayy_14,
        R.drawable.ic_ayy_15, R.drawable.ic_ayy_16, R.drawable.ic_ayy_17, R.drawable.ic_ayy_18, R.drawable.ic_ayy_19,
    )
    /**
     * ksd, ksm, ksc and ksf all have twenty entries, so a position that is valid for ksd, such as
     * 16, is valid for each of the others as well.
     */
    val ksd = intArrayOf(
        R.drawable.ic_ksd_00, R.drawable.ic_ksd_01, R.drawable.ic_ksd_02, R.drawable.ic_ksd_03, R.drawable.ic_ksd_04,
        R.drawable.ic_ksd_05, R.drawable.ic_ksd_06, R.drawable.ic_ksd_07, R.drawable.ic_ksd_08, R.drawable.ic_ksd_09,
        R.drawable.ic_ksd_10, R.drawable.ic_ksd_11, R.drawable.ic_ksd_12, R.drawable.ic_ksd_13, R.drawable.ic_ksd_14,
        R.drawable.ic_ksd_15, R.drawable.ic_ksd_16, R.drawable.ic_ksd_17, R.drawable.ic_ksd_18, R.drawable.ic_ksd_19,
    )
    /**
     * ksm.toList() gives a List<Int> copy of the twenty ids that callers cannot write through, at
     * the cost of boxing each int.
     */
    val ksm = intArrayOf(
        R.drawable.ic_ksm_00, R.drawable.ic_ksm_01, R.drawable.ic_ksm_02, R.drawable.ic_ksm_03, R.drawable.ic_ksm_04,
        R.drawable.ic_ksm_05, R.drawable.ic_ksm_06, R.drawable.ic_ksm_07, R.drawable.ic_ksm_08, R.drawable.ic_ksm_09,
        R.drawable.ic_ksm_10, R.drawable.ic_ksm_11, R.drawable.ic_ksm_12, R.drawable.ic_ksm_13, R.drawable.ic_ksm_14,
        R.drawable.ic_ksm_15, R.drawable.ic_ksm_16, R.drawable.ic_ksm_17, R.drawable.ic_ksm_18, R.drawable.ic_ksm_19,
    )
    /**
     * ksc.contains(id) tells whether an id came from this array; for ic_ksm_03 it is false even
     * though the suffix 03 exists here, because each drawable has its own id.
     */
    val ksc = intArrayOf(
        R.drawable.ic_ksc_00, R.drawable.ic_ksc_01, R.drawable.ic_ksc_02, R.drawable.ic_ksc_03, R.drawable.ic_ksc_04,
        R.drawable.ic_ksc_05, R.drawable.ic_ksc_06, R.drawable.ic_ksc_07, R.drawable.ic_ksc_08, R.drawable.ic_ksc_09,
        R.drawable.ic_ksc_10, R.drawable.ic_ksc_11, R.drawable.ic_ksc_12, R.drawable.ic_ksc_13, R.drawable.ic_ksc_14,
        R.drawable.ic_ksc_15, R.drawable.ic_ksc_16, R.drawable.ic_ksc_17, R.drawable.ic_ksc_18, R.drawable.ic_ksc_19,
    )
    /**
     * For k from 0 to 19, ksf[k] returns the drawable with k padded to two digits, so k = 1 gives
     * ic_ksf_01 and k = 10 gives ic_ksf_10; the padding exists only in the resource names and not
     * in the index.
     */
    val ksf = intArrayOf(
        R.drawable.ic_ksf_00, R.drawable.ic_ksf_01, R.drawable.ic_ksf_02, R.drawable.ic_ksf_03, R.drawable.ic_ksf_04,
        R.drawable.ic_ksf_05, R.drawable.ic_ksf_06, R.drawable.ic_ksf_07, R.drawable.ic_ksf_08, R.drawable.ic_ksf_09,
        R.drawable.ic_ksf_10, R.drawable.ic_ksf_11, R.drawable.ic_ksf_12, R.drawable.ic_ksf_13, R.drawable.ic_ksf_14,
        R.drawable.ic_ksf_15, R.drawable.ic_ksf_16, R.drawable.ic_ksf_17, R.drawable.ic_ksf_18, R.drawable.ic_ksf_19,
    )
    /**
     * ItemArt keeps no list of its own arrays, so code that needs every array must name each
     * property, aya included, and an array added after this one is not picked up anywhere on its
     * own.
     */
    val aya = intArrayOf(
        R.drawable.ic_aya_00, R.drawable.ic_aya_01, R.drawable.ic_aya_02, R.drawable.ic_aya_03, R.drawable.ic_aya_04,
        R.drawable.ic_aya_05, R.drawable.ic_aya_06, R.drawable.ic_aya_07, R.drawable.ic_aya_08, R.drawable.ic_aya_09,
        R.drawable.ic_aya_10, R.drawable.ic_aya_11, R.drawable.ic_aya_12, R.drawable.ic_aya_13, R.drawable.ic_aya_14,
        R.drawable.ic_aya_15, R.drawable.ic_aya_16, R.drawable.ic_aya_17, R.drawable.ic_aya_18, R.drawable.ic_aya_19,
    )
}
