/*
 * RecyclerView adapter for voucher batch cards. Each row shows name, face value, counts, status,
 * expiry, creation time and partner name. Its five buttons pass the tapped batch to the callbacks
 * supplied by the host. The whole list is replaced through submitList.
 */
package com.selnera.voucherapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.ItemBatchBinding

/**
 * canAssign is fixed at construction and decides whether every row shows the assign button.
 */
class BatchAdapter(
    private var items: List<VoucherBatch>,
    private val onPreview: (VoucherBatch) -> Unit,
    private val onPrint: (VoucherBatch) -> Unit,
    private val onEdit: (VoucherBatch) -> Unit,
    private val onDelete: (VoucherBatch) -> Unit,
    private val onAssign: (VoucherBatch) -> Unit,
    private val canAssign: Boolean = false
) : RecyclerView.Adapter<BatchAdapter.VH>() {

    /** 返回该批次的合伙商名称；未设置或返回空时显示“平台” */
    var partnerNameResolver: ((VoucherBatch) -> String)? = null

    /**
     * Redraws every row; there is no diffing, so even small changes rebind the whole list.
     */
    fun submitList(list: List<VoucherBatch>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemBatchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    inner class VH(private val binding: ItemBatchBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Listeners are attached once per holder and look up the item by current adapter
            // position, so they follow rebinding. Taps during removal, when the position is
            // NO_POSITION, are ignored.
            binding.btnPreview.setOnClickListener { val p = adapterPosition; if (p != RecyclerView.NO_POSITION) onPreview(items[p]) }
            binding.btnPrint.setOnClickListener { val p = adapterPosition; if (p != RecyclerView.NO_POSITION) onPrint(items[p]) }
            binding.btnEdit.setOnClickListener { val p = adapterPosition; if (p != RecyclerView.NO_POSITION) onEdit(items[p]) }
            binding.btnDelete.setOnClickListener { val p = adapterPosition; if (p != RecyclerView.NO_POSITION) onDelete(items[p]) }
            binding.btnAssign.setOnClickListener { val p = adapterPosition; if (p != RecyclerView.NO_POSITION) onAssign(items[p]) }
        }

        fun bind(item: VoucherBatch) {
            // The name falls back to the batch number, then to "未命名". Numeric fields show 0 when
            // null.
            binding.tvBatchName.text = "批次：${item.name ?: item.batchNo ?: "未命名"}"
            binding.tvFaceValue.text = "面值：¥${item.faceValue ?: 0.0}"
            binding.tvCount.text =
                "总数：${item.totalCount ?: 0}　已核销：${item.verifiedCount ?: 0}"
            binding.tvRedeemed.text = "状态：${item.status ?: "-"}"
            // Only expireType "fixed" shows a date; any other value, including null, shows "永久".
            val expString = if (item.expireType == "fixed") "固定(${item.expireDate ?: "-"})" else "永久"
            binding.tvExpire.text = "过期：$expString"
            binding.tvCreatedAt.text = "创建：${item.createdAt ?: "-"}"
            // The resolver is read on every bind, so setting it after rows exist takes effect only
            // when they rebind.
            val partnerName = partnerNameResolver?.invoke(item) ?: "平台"
            binding.tvPartner.text = partnerName
            binding.tvPartner.visibility = View.VISIBLE
            binding.btnAssign.visibility = if (canAssign) View.VISIBLE else View.GONE
        }
    }
}
