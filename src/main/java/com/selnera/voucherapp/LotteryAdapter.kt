/*
 * Shows lottery batches in a RecyclerView, one row per batch, and passes taps on the row and its
 * preview, print, edit, delete and assign buttons to the caller's callbacks. submit replaces the
 * whole backing list and redraws every row. Each holder's listeners look up the batch by the
 * holder's position at click time, so they follow whatever row the holder is currently showing.
 * partnerNameResolver is only read while binding, so rows redrawn after it is set show the
 * resolved names.
 */
package com.selnera.voucherapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.ItemLotteryBinding

class LotteryAdapter(
    private val onClick: (LotteryBatch) -> Unit,
    private val onPreview: (LotteryBatch) -> Unit,
    private val onPrint: (LotteryBatch) -> Unit,
    private val onEdit: (LotteryBatch) -> Unit,
    private val onDelete: (LotteryBatch) -> Unit,
    private val onAssign: (LotteryBatch) -> Unit,
    private val canAssign: Boolean = false
) : RecyclerView.Adapter<LotteryAdapter.VH>() {

    /**
     * Owned by the adapter: submit copies entries in and does not keep the caller's list.
     */
    private val items = mutableListOf<LotteryBatch>()

    /**
     * Optional lookup for the partner label; when it is unset or returns null, the row shows a
     * fixed fallback text instead.
     */
    var partnerNameResolver: ((LotteryBatch) -> String?)? = null

    /**
     * A null list clears all rows rather than keeping the old ones.
     */
    fun submit(list: List<LotteryBatch>?) {
        items.clear()
        if (list != null) items.addAll(list)
        // Rebinds every row with no diffing, so the change is not animated.
        notifyDataSetChanged()
    }

    inner class VH(val binding: ItemLotteryBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Listeners are attached once per holder, not per bind, because they resolve the batch
         * from the position at click time.
         */
        init {
            binding.root.setOnClickListener {
                // NO_POSITION occurs while the holder is being removed or a layout is pending, and
                // skipping it avoids indexing a stale position.
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onClick(items[i])
            }
            binding.btnPreview.setOnClickListener {
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onPreview(items[i])
            }
            binding.btnPrint.setOnClickListener {
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onPrint(items[i])
            }
            binding.btnEdit.setOnClickListener {
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onEdit(items[i])
            }
            binding.btnDelete.setOnClickListener {
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onDelete(items[i])
            }
            binding.btnAssign.setOnClickListener {
                val i = adapterPosition
                if (i != RecyclerView.NO_POSITION) onAssign(items[i])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding =
            ItemLotteryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val b = items[position]
        holder.binding.tvName.text = b.name ?: "未命名批次"
        // Maps "unique" and "cycle" to fixed labels, shows any other value as it is, and shows "-"
        // for null.
        val mode = when (b.serialMode) {
            "unique" -> "唯一序列"
            "cycle" -> "循环序列"
            else -> b.serialMode ?: "-"
        }
        holder.binding.tvMode.text = "模式: $mode"
        // Null counts display as 0; for example, redeemed null with total 50 reads as 0 / 50.
        val total = b.totalCount ?: 0
        val redeemed = b.redeemedCount ?: 0
        holder.binding.tvCount.text = "已核销: $redeemed / $total"
        holder.binding.tvCreatedAt.text = "创建: ${b.createdAt ?: "-"}"

        val partnerName = partnerNameResolver?.invoke(b)
        holder.binding.tvPartner.text = partnerName ?: "平台"
        // Set on every bind because recycled holders keep whatever visibility they had before.
        holder.binding.tvPartner.visibility = View.VISIBLE

        // canAssign is fixed when the adapter is built, so the assign button shows on either all
        // rows or none.
        holder.binding.btnAssign.visibility = if (canAssign) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = items.size
}
