/*
 * Shows the prize pool as a list and lets the user add and delete prizes through the API. onCreate
 * wires the adapter and buttons, then loadList fetches the items and hands them to the adapter. A
 * successful add or delete calls loadList again, so the shown list is refetched after each change.
 * While a list load or a delete request is pending, the add button is disabled, and each callback
 * re-enables it. PrizeAdapter reports delete taps back through its onDelete callback, which opens
 * a confirmation dialog.
 */
package com.selnera.voucherapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnera.voucherapp.databinding.ActivityPrizePoolBinding
import com.selnera.voucherapp.databinding.ItemPrizePoolBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrizePoolActivity : BaseActivity() {

    private lateinit var binding: ActivityPrizePoolBinding
    /**
     * Created with the activity, so onCreate can attach it and set onDelete before any row is
     * bound.
     */
    private val adapter = PrizeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrizePoolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.topBar.applyStatusBarTopInset()
        binding.root.applyNavigationBarBottomInset()

        binding.btnBack.setOnClickListener { finish() }

        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter
        // Each row invokes this with its own item, and the lambda is read at tap time.
        adapter.onDelete = { confirmDelete(it) }

        binding.btnAdd.setOnClickListener { showAddDialog() }

        loadList()
    }

    /**
     * Replaces the adapter contents with the server list. The empty message shows only when a list
     * with zero items arrives, never on errors or a missing body.
     */
    private fun loadList() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tvEmpty.visibility = View.GONE
        // Re-enabled in both callbacks, so an add cannot start while a load is running.
        binding.btnAdd.isEnabled = false

        ApiClient.get().prizePool().enqueue(object : Callback<ApiResponse<PrizePoolListData>> {
            override fun onResponse(
                c: Call<ApiResponse<PrizePoolListData>>,
                r: Response<ApiResponse<PrizePoolListData>>
            ) {
                binding.pbLoading.visibility = View.GONE
                binding.btnAdd.isEnabled = true
                // This is null when the body is null, for example on a non-2xx status, or when
                // data or list is absent. All of these cases take the error branch.
                val list = r.body()?.data?.list
                if (list != null) {
                    adapter.submit(list)
                    binding.tvEmpty.visibility =
                        if (list.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    binding.tvEmpty.visibility = View.GONE
                    // When the body or its message is null, a fixed fallback text is shown.
                    toast(r.body()?.message ?: "加载失败")
                }
            }

            override fun onFailure(c: Call<ApiResponse<PrizePoolListData>>, t: Throwable) {
                binding.pbLoading.visibility = View.GONE
                binding.btnAdd.isEnabled = true
                binding.tvEmpty.visibility = View.GONE
                toast("网络错误：${t.message}")
            }
        })
    }

    /**
     * Builds a one-line name prompt and sends an add request. The dialog stays open on empty input
     * or failure, so the user can retry.
     */
    private fun showAddDialog() {
        val input = EditText(this).apply {
            hint = "奖品名称，如：购物卡"
            setSingleLine()
            maxLines = 1
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle("添加奖品")
            .setView(input)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .show()

        // This listener is attached after show(), because getButton returns the button only once
        // the dialog is shown. It replaces the default click handling, so the dialog closes only
        // through dismiss() on success.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val name = input.text.toString().trim()
            // Input that is only whitespace trims to empty and is rejected without a request.
            if (name.isEmpty()) {
                toast("请输入奖品名称")
                return@setOnClickListener
            }
            val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // Blocks repeated taps from sending duplicate add requests until a callback re-enables
            // the button.
            btn.isEnabled = false
            ApiClient.get().addPrize(CreatePrizeRequest(name))
                .enqueue(object : Callback<ApiResponse<PrizePoolItem>> {
                    override fun onResponse(
                        c: Call<ApiResponse<PrizePoolItem>>,
                        r: Response<ApiResponse<PrizePoolItem>>
                    ) {
                        btn.isEnabled = true
                        // Success is judged by the body's code field being 200, not by the HTTP
                        // status alone.
                        if (r.body()?.code == 200) {
                            dialog.dismiss()
                            toast("已添加")
                            loadList()
                        } else {
                            toast(r.body()?.message ?: "添加失败")
                        }
                    }

                    override fun onFailure(c: Call<ApiResponse<PrizePoolItem>>, t: Throwable) {
                        btn.isEnabled = true
                        toast("网络错误：${t.message}")
                    }
                })
        }
    }

    /**
     * Confirms the delete, then deletes the item by id and reloads the list on success.
     */
    private fun confirmDelete(item: PrizePoolItem) {
        AlertDialog.Builder(this)
            .setTitle("删除奖品")
            .setMessage("删除后新建抽奖时不会再出现该奖品，已生成的批次不受影响")
            .setPositiveButton("删除") { _, _ ->
                val id = item.id ?: return@setPositiveButton
                // The return above sends nothing for an item with a null id. Otherwise, adding
                // stays blocked until the delete request ends.
                binding.btnAdd.isEnabled = false
                ApiClient.get().deletePrize(id)
                    .enqueue(object : Callback<ApiResponse<Any>> {
                        override fun onResponse(
                            c: Call<ApiResponse<Any>>,
                            r: Response<ApiResponse<Any>>
                        ) {
                            binding.btnAdd.isEnabled = true
                            // Uses the same code-200 rule as adding, and the row disappears only
                            // when the list is refetched.
                            if (r.body()?.code == 200) {
                                toast("已删除")
                                loadList()
                            } else {
                                toast(r.body()?.message ?: "删除失败")
                            }
                        }

                        override fun onFailure(c: Call<ApiResponse<Any>>, t: Throwable) {
                            binding.btnAdd.isEnabled = true
                            toast("网络错误：${t.message}")
                        }
                    })
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Posts to the UI thread, so it can be called from any callback.
     */
    private fun toast(msg: String) {
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    inner class PrizeAdapter : RecyclerView.Adapter<PrizeAdapter.VH>() {
        private var items: List<PrizePoolItem> = emptyList()
        var onDelete: ((PrizePoolItem) -> Unit)? = null

        /**
         * Keeps the given list reference and redraws every row, with no per-item change tracking.
         */
        fun submit(list: List<PrizePoolItem>) {
            items = list
            notifyDataSetChanged()
        }

        inner class VH(val b: ItemPrizePoolBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(p: ViewGroup, v: Int) =
            VH(ItemPrizePoolBinding.inflate(LayoutInflater.from(p.context), p, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, i: Int) {
            val item = items[i]
            // A null name shows as blank text.
            h.b.tvName.text = item.name.orEmpty()
            // The listener is reset on every bind, so a recycled holder reports its current item
            // rather than an earlier one.
            h.b.btnDelete.setOnClickListener { onDelete?.invoke(item) }
        }
    }
}
