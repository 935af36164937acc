/*
 * Shows either the redeem log or the data dashboard as a child fragment inside one tab, chosen
 * from the session's effective permissions. onViewCreated reads the permissions, wires the segment
 * buttons, styles them and loads the first child. Each switch flips showRecords, replaces the
 * child and restyles the buttons. onRefresh picks the tag the same way and forwards to the visible
 * child if it is Refreshable.
 */
package com.selnera.voucherapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selnera.voucherapp.databinding.FragmentDataHubBinding

/**
 * 「数据」合并 tab：分段切换 核销记录 / 数据看板。
 * 权限：两者都有显示分段、默认记录；仅一个则不显示分段直开。
 */
class DataHubFragment : Fragment(), Refreshable {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentDataHubBinding? = null
    private val binding get() = _binding!!
    /**
     * True selects the records child (tag hub_records) and false the dashboard (tag hub_data);
     * loadChild, onRefresh and updateSegmentUI all read it.
     */
    private var showRecords = true
    private var canRecords = false
    private var canData = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDataHubBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val p = SessionManager.getEffectivePerms()
        canRecords = p.records
        canData = p.data
        // Records open first when allowed; with only the data permission the dashboard opens
        // directly.
        showRecords = canRecords
        // The segment appears only when both permissions hold, so switching is possible only in
        // that case.
        binding.segment.visibility = if (canRecords && canData) View.VISIBLE else View.GONE

        // The guard ignores a tap on the already selected segment, so the current child is not
        // replaced again.
        binding.btnSegRecords.setOnClickListener { if (!showRecords) { showRecords = true; reloadChild(); updateSegmentUI() } }
        binding.btnSegData.setOnClickListener { if (showRecords) { showRecords = false; reloadChild(); updateSegmentUI() } }
        updateSegmentUI()
        loadChild()
    }

    private fun updateSegmentUI() {
        val on = ContextCompat.getColor(requireContext(), R.color.brand_blue)
        val off = ContextCompat.getColor(requireContext(), R.color.text_secondary)
        binding.btnSegRecords.setTextColor(if (showRecords) on else off)
        binding.btnSegData.setTextColor(if (showRecords) off else on)
        // Passing 0 clears the background, leaving the unselected button plain.
        binding.btnSegRecords.setBackgroundResource(if (showRecords) R.drawable.bg_segment_sel else 0)
        binding.btnSegData.setBackgroundResource(if (showRecords) 0 else R.drawable.bg_segment_sel)
    }

    private fun loadChild() {
        val fragment: Fragment = if (showRecords) RedeemLogFragment() else DataDashboardFragment()
        // replace removes the previous child, so the container holds one fragment and the tag
        // lookup in onRefresh finds the current one.
        childFragmentManager.beginTransaction()
            .replace(R.id.hubContainer, fragment, if (showRecords) "hub_records" else "hub_data")
            .commitAllowingStateLoss()
    }

    private fun reloadChild() { loadChild() }

    override fun onRefresh() {
        // The tags must match the ones set in loadChild, or the refresh finds nothing.
        val tag = if (showRecords) "hub_records" else "hub_data"
        (childFragmentManager.findFragmentByTag(tag) as? Refreshable)?.onRefresh()
    }

    /**
     * The binding is cleared before super, so the view tree is not kept after the view is
     * destroyed.
     */
    override fun onDestroyView() { _binding = null; super.onDestroyView() }
}
