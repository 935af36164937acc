/*
 * Shows the signed-in account's stores and, for the one picked, its personal and group WeChat
 * codes. It reads them through the Retrofit call myStoreWx. load fills items and canEdit, then
 * setupSpinner and render pick one store. renderKind and loadImage fetch and decode each image on
 * a background thread and keep the bitmap for zoom and save. When canEdit is true, uploads and
 * deletes go out as raw OkHttp requests against current and then call load again, which keeps the
 * same store in view.
 */
package com.selnera.voucherapp

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.selnera.voucherapp.databinding.ActivityStoreWxBinding
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的门店微信码：展示门店的个人微信码和微信群码。
 *
 * 点图放大，长按存到手机相册；有编辑权限的账号可以在这里上传、替换或删除本店两张码。
 */
class StoreWxActivity : BaseActivity() {

    /**
     * Inflated in onCreate; every other method reads views through it, so none of them may run
     * before onCreate.
     */
    private lateinit var binding: ActivityStoreWxBinding

    /**
     * Stores from the latest successful load; list positions match spinner positions one to one.
     */
    private var items: List<StoreWxItem> = emptyList()
    /**
     * Store on screen; renderEmpty sets it to null, which makes uploadWx and deleteWx return
     * without doing anything.
     */
    private var current: StoreWxItem? = null
    /**
     * Set only when a decoded image lands on a view whose tag still matches; null means zoom and
     * save show a not-loaded toast.
     */
    private var personalBmp: Bitmap? = null
    private var groupBmp: Bitmap? = null
    /**
     * Taken from each load response and false when the server sends no data; it controls which
     * buttons setupEditOps shows.
     */
    private var canEdit = false
    /**
     * The picker result carries only a Uri, so the upload buttons store the code kind here before
     * launching; it is never cleared.
     */
    private var pendingKind = ""

    /** 选一张本机图片，再上传到当前门店。 */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null && pendingKind.isNotEmpty()) uploadWx(pendingKind, uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreWxBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Pads the top bar and root for system bars so content does not sit under them.
        binding.topBar.applyStatusBarTopInset()
        binding.root.applyNavigationBarBottomInset()

        binding.btnBack.setOnClickListener { finish() }
        // 点图放大、长按保存：两张码都支持
        bindZoomAndSave(binding.ivPersonal, { personalBmp }, "")
        // Getters are lambdas so each tap reads the field at that moment, not the null it held
        // when the listeners were bound.
        bindZoomAndSave(binding.ivGroup, { groupBmp }, "")

        // 管理按钮：上传 / 删除本店两张码
        binding.btnPersonalUp.setOnClickListener { pendingKind = "personal"; pickImage.launch("image/*") }
        // pendingKind must be set before launch; the pickImage callback ignores a result while it
        // is empty.
        binding.btnGroupUp.setOnClickListener { pendingKind = "group"; pickImage.launch("image/*") }
        binding.btnPersonalDel.setOnClickListener { deleteWx("personal") }
        binding.btnGroupDel.setOnClickListener { deleteWx("group") }

        // First fetch; uploadWx and doDeleteWx call load again after they succeed.
        load()
    }

    private fun load() {
        binding.tvMeta.text = ""
        // Retrofit on Android delivers these callbacks on the main thread, so views are touched
        // directly.
        ApiClient.get().myStoreWx().enqueue(object : Callback<ApiResponse<StoreWxData>> {
            override fun onResponse(
                call: Call<ApiResponse<StoreWxData>>,
                response: Response<ApiResponse<StoreWxData>>,
            ) {
                // The response can arrive after the screen closes; touching views then is skipped.
                if (isFinishing || isDestroyed) return
                val body = response.body()
                // A non-2xx status, a missing body or an envelope code other than 200 all count as
                // failure; with no server message the toast reads, e.g., "HTTP 500".
                if (!response.isSuccessful || body == null || body.code != 200) {
                    val msg = body?.message ?: "HTTP ${response.code()}"
                    binding.tvMeta.text = ""
                    toast(msg)
                    renderEmpty("暂时读不到门店微信码\n请检查网络后重新进入")
                    return
                }
                canEdit = body.data?.canEdit ?: false
                items = body.data?.list.orEmpty()
                // 没给 list 就退化到单店 store
                if (items.isEmpty()) body.data?.store?.let { items = listOf(it) }
                // Runs before the empty check, but renderEmpty hides the spinner again when there
                // are no stores.
                setupSpinner()
                if (items.isEmpty()) {
                    renderEmpty("你的账号还没绑定门店\n请联系合伙人把你的账号挂到门店下")
                    return
                }
                // 重新加载时留在正在看的门店；否则默认展示当前门店（优先按 storeId 找，找不到再用第一家有码的，最后用第一家）
                val sid = SessionManager.getUser()?.storeId
                // Preference order: the store already shown, then the user's storeId, then the
                // first with any code, then the first. After an upload of store s2, s2 is still in
                // items and stays selected.
                val default = items.firstOrNull { it.id == current?.id }
                    ?: items.firstOrNull { it.id == sid }
                    ?: items.firstOrNull { it.hasAny() }
                    ?: items.first()
                render(default)
                // 如果默认不是第一家，且有多家，把下拉框切到它上
                val idx = items.indexOfFirst { it.id == default.id }
                // Position 0 is what the spinner shows by default once its adapter is set, so only
                // a later index needs setSelection; the listener's id check then stops a second
                // render.
                if (idx > 0) binding.spStore.setSelection(idx)
            }

            override fun onFailure(call: Call<ApiResponse<StoreWxData>>, t: Throwable) {
                if (isFinishing || isDestroyed) return
                binding.tvMeta.text = ""
                renderEmpty("网络异常，读不到门店微信码\n${t.message ?: ""}")
            }
        })
    }

    /** 多家门店 → 显示下拉框选择；单家 → 藏起来直接展示。 */
    private fun setupSpinner() {
        // With zero or one store there is nothing to choose; the old listener is left attached but
        // the spinner is hidden.
        if (items.size <= 1) {
            binding.spStore.visibility = View.GONE
            return
        }
        binding.spStore.visibility = View.VISIBLE
        // Label falls back from name to code to id, so every row has some text.
        val labels = items.map { it.name ?: it.code ?: it.id }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.spStore.adapter = adapter
        binding.spStore.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Setting the adapter fires a selection for position 0; comparing ids skips
                // re-rendering the store already shown.
                if (position in items.indices && current?.id != items[position].id) {
                    render(items[position])
                }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    private fun render(store: StoreWxItem) {
        // Set first so that uploads and deletes started after this point target this store.
        current = store
        // 切门店前清掉旧图，避免长按保存保存的是上一家的码
        personalBmp = null
        groupBmp = null
        // Both tips start hidden; renderKind shows each one again only when its text is not blank.
        binding.tvPersonalTip.visibility = View.GONE
        binding.tvGroupTip.visibility = View.GONE

        renderKind(store.personalUrl, binding.ivPersonal, binding.tvPersonalEmpty, binding.tvPersonalTip,
            binding.tvPersonalSub, "加店员微信，一对一咨询", store.personalTip, "这家店还没配置个人微信码\n请联系你的合伙人上传")
        renderKind(store.groupUrl, binding.ivGroup, binding.tvGroupEmpty, binding.tvGroupTip,
            binding.tvGroupSub, "扫码进群，邻里优惠第一时间知道", store.groupTip, "这家店还没配置微信群码\n请联系你的合伙人上传")

        val name = store.name ?: store.code ?: ""
        // Store name followed by the formatted update time; a blank time leaves just the name.
        binding.tvMeta.text = "$name${fmtTime(store.updatedAt)}"
        // 按权限排 UI：能编辑就显示按钮组，否则藏按钮、显示只读提示
        setupEditOps(store)
    }

    /** 能编辑时显示按钮，有图才显示删除；不能编辑就隐藏按钮并显示只读提示。 */
    private fun setupEditOps(store: StoreWxItem) {
        // Edit rows and the read-only hint are mutually exclusive: exactly one of them is visible.
        val editVisible = if (canEdit) View.VISIBLE else View.GONE
        binding.opPersonal.visibility = editVisible
        binding.opGroup.visibility = editVisible
        binding.tvEditHint.visibility = if (canEdit) View.GONE else View.VISIBLE
        binding.tvHint.text = if (canEdit)
            "点图放大，长按存到相册。你可以在这里上传或替换本店的两张码，店员端会立刻同步。"
        else
            "这两张码由你的合伙人上传，员工只能查看、不能更换。点图可放大，长按可存到相册。"
        if (canEdit) {
            // Delete buttons appear only for a code that exists, since there is nothing to delete
            // otherwise.
            val hasP = !store.personalUrl.isBlank()
            val hasG = !store.groupUrl.isBlank()
            binding.btnPersonalUp.text = if (hasP) "" else ""
            binding.btnGroupUp.text = if (hasG) "" else ""
            binding.btnPersonalDel.visibility = if (hasP) View.VISIBLE else View.GONE
            binding.btnGroupDel.visibility = if (hasG) View.VISIBLE else View.GONE
        }
    }

    /** 空状态：两张图都藏起来，两个 tvEmpty 都显同一句话，下拉和按钮隐藏。 */
    private fun renderEmpty(msg: String) {
        // With current null, the upload and delete handlers do nothing until a later load
        // succeeds.
        current = null
        personalBmp = null
        groupBmp = null
        binding.spStore.visibility = View.GONE
        binding.opPersonal.visibility = View.GONE
        binding.opGroup.visibility = View.GONE
        binding.ivPersonal.visibility = View.GONE
        binding.ivGroup.visibility = View.GONE
        binding.tvPersonalEmpty.visibility = View.VISIBLE
        binding.tvPersonalEmpty.text = msg
        binding.tvGroupEmpty.visibility = View.VISIBLE
        binding.tvGroupEmpty.text = msg
        binding.tvMeta.text = ""
    }

    /** 渲染单张码区块：按 url / 提示文案显示空态、提示、图片。 */
    private fun renderKind(
        url: String,
        iv: ImageView,
        tvEmpty: TextView,
        tvTip: TextView,
        tvSub: TextView,
        tipIfHasUrl: String,
        imageTip: String,
        tipIfNoUrl: String,
    ) {
        // 有提示文案就显示，没有就藏起来
        if (!imageTip.isBlank()) {
            // Shows the server-provided tip for this code, if any, above the image.
            tvTip.text = imageTip
            tvTip.visibility = View.VISIBLE
        } else {
            tvTip.visibility = View.GONE
        }
        tvSub.text = tipIfHasUrl
        // A blank URL clears the drawable so the previous store's image cannot stay visible.
        if (url.isBlank()) {
            iv.visibility = View.GONE
            iv.setImageDrawable(null)
            tvEmpty.text = tipIfNoUrl
            tvEmpty.visibility = View.VISIBLE
        } else {
            tvEmpty.visibility = View.GONE
            iv.visibility = View.VISIBLE
            // The image is shown optimistically; loadImage hides it again and shows tipIfNoUrl if
            // the fetch or decode fails.
            loadImage(url, iv, tvEmpty, tipIfNoUrl)
        }
    }

    /** 用绝对地址拿图：相对路径补上服务器根地址（scheme://host:port）。 */
    private fun absoluteUrl(path: String): String {
        // Blank paths give a blank URL, which makes the request builder throw, so the failure
        // branch shows the empty text.
        if (path.isBlank()) return ""
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return try {
            val base = URI(SessionManager.getBaseUrl())
            val scheme = base.scheme
            val host = base.host
            val port = if (base.port > 0) ":${base.port}" else ""
            val apiPath = if (path.startsWith("/")) path else "/$path"
            "$scheme://$host$port$apiPath"
        } catch (e: Exception) {
            // If the base URL cannot be parsed, the path is returned as it came.
            path
        }
    }

    /** 拉图 -> 解码 -> 显示到 [iv]；失败就把图藏了，显示文案。 */
    private fun loadImage(path: String, iv: ImageView, tvEmpty: TextView, fallbackMsg: String) {
        val url = absoluteUrl(path)
        // The tag records the URL this view now expects; results for an older URL are dropped when
        // they arrive.
        iv.tag = url
        Thread {
            try {
                val req = Request.Builder().url(url).build()
                // use closes the response even when the status check throws.
                val bytes = ApiClient.getRawClient().newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                    resp.body?.bytes() ?: throw IOException("")
                }
                // Caps the long side near 1400 px before the bitmap is kept for zoom and save.
                val bmp = decodeSampled(bytes, 1400)
                    ?: throw IOException("")
                runOnUiThread {
                    // 防止快速切门店图片拿错位
                    if (isFinishing || isDestroyed || iv.tag != url) return@runOnUiThread
                    iv.setImageBitmap(bmp)
                    // Identity comparison decides which field keeps the bitmap; any view other
                    // than ivPersonal is treated as the group image.
                    if (iv === binding.ivPersonal) personalBmp = bmp else groupBmp = bmp
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (isFinishing || isDestroyed || iv.tag != url) return@runOnUiThread
                    // Failure swaps the image for the fallback text, the same layout as a missing
                    // URL.
                    iv.visibility = View.GONE
                    tvEmpty.text = fallbackMsg
                    tvEmpty.visibility = View.VISIBLE
                }
            }
        }.start()
    }

    /** 解码位图，限制长边不超过 maxSize，避免超大图爆内存。 */
    private fun decodeSampled(bytes: ByteArray, maxSize: Int): Bitmap? {
        // This first pass reads only the dimensions and allocates no pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        var sample = 1
        val w = opts.outWidth
        val h = opts.outHeight
        // Doubles the sample size until both sides fit. For 4000×3000 with max 1400: 1 gives 4000,
        // 2 gives 2000, 4 gives 1000×750, so 4 is used. Unreadable bytes give -1 sizes, leave the
        // sample at 1 and the second decode returns null.
        while (w / sample > maxSize || h / sample > maxSize) sample *= 2
        val real = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, real)
    }

    /** 给图绑定点击放大 + 长按保存。 */
    private fun bindZoomAndSave(iv: ImageView, getter: () -> Bitmap?, label: String) {
        iv.setOnClickListener {
            // Returns without zooming while the bitmap is still null.
            val bmp = getter() ?: run { toast("图片还没加载好"); return@setOnClickListener }
            showFullScreen(bmp, label)
        }
        iv.setOnLongClickListener {
            // Returns true even when nothing is saved, so the long press is still consumed and no
            // click follows it.
            val bmp = getter() ?: run { toast("图片还没加载好"); return@setOnLongClickListener true }
            saveToGallery(bmp, label)
            true
        }
    }

    /** 全屏展示图片：点图关闭、长按保存。 */
    private fun showFullScreen(bmp: Bitmap, label: String) {
        // A fullscreen black theme lets FIT_CENTER show the whole code without the activity's
        // chrome.
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val full = ImageView(this).apply {
            setImageBitmap(bmp)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(Color.BLACK)
            setOnClickListener { dialog.dismiss() }
            setOnLongClickListener { saveToGallery(bmp, label); true }
        }
        dialog.setContentView(full, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ))
        dialog.show()
    }

    /** 存到相册：API 29+ 放到 Pictures 目录，老设备先要存储权限。 */
    private fun saveToGallery(bmp: Bitmap, label: String) {
        // Before API 29 writing to shared storage needs this permission. The request is made and
        // the save abandoned, so the user has to long-press again, as the toast says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_STORAGE)
            toast("请允许存储权限，再长按一次即可保存")
            return
        }
        try {
            // The millisecond timestamp keeps repeated saves from sharing a display name.
            val name = "${label}_${System.currentTimeMillis()}.png"
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // RELATIVE_PATH exists only from API 29; older devices use MediaStore's
                    // default location.
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            // A null Uri from insert is turned into an exception so the catch block reports it.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("")
            contentResolver.openOutputStream(uri)?.use { out ->
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("")
            }
            toast("已保存到相册（相册 › 青禾微信码）")
        } catch (e: Exception) {
            toast(e.message ?: "")
        }
    }

    /** 手动拼接口地址：baseUrl + "/" + path。 */
    private fun apiUrl(path: String): String =
        "${SessionManager.getBaseUrl().trimEnd(*charArrayOf())}/${path.trimStart(*charArrayOf())}"

    /**
     * 上传一张图到当前门店的某个码，用 OkHttp 发 multipart。
     * 超过 4MB 或认不出类型的图不传。
     */
    private fun uploadWx(kind: String, uri: Uri) {
        // Captures the store at the moment the picker returns; nothing is uploaded when no store
        // is shown.
        val store = current ?: return
        toast("")
        Thread {
            try {
                // The whole file is read into memory, and the size check comes after the read.
                val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                    ?: throw IOException("读不到这张图片")
                // The limit is 4 × 1024 × 1024 = 4,194,304 bytes.
                if (bytes.size > 4 * 1024 * 1024) throw IOException("图片超过 4MB，请压缩后再传")
                // Falls back to image/png when the resolver reports no type.
                val mime = contentResolver.getType(uri) ?: "image/png"
                val ext = when {
                    mime.contains("jpeg") || mime.contains("jpg") -> "jpg"
                    mime.contains("") -> ""
                    mime.contains("png") -> "png"
                    else -> throw IOException("")
                }
                // The part is named file and its filename is the kind plus the extension, e.g.
                // personal.jpg.
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "$kind.$ext", bytes.toRequestBody(mime.toMediaTypeOrNull()))
                    .build()
                // The token goes in a Bearer header because this raw client call is built by hand
                // rather than through Retrofit.
                val req = Request.Builder()
                    .url(apiUrl("stores/${store.id}/wx/upload?kind=$kind"))
                    .header("Authorization", "Bearer ${SessionManager.getToken() ?: ""}")
                    .post(body).build()
                var respBody = ""
                ApiClient.getRawClient().newCall(req).execute().use { resp ->
                    respBody = resp.body?.string().orEmpty()
                    // Prefers the server's JSON message for the toast and falls back to the HTTP
                    // status.
                    if (!resp.isSuccessful) throw IOException(jsonMessage(respBody) ?: "HTTP ${resp.code}")
                }
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    toast(if (kind == "personal") "个人微信码已更新" else "微信群码已更新")
                    load()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    toast(e.message ?: "")
                }
            }
        }.start()
    }

    /** 删除当前门店某个码。 */
    private fun deleteWx(kind: String) {
        // The store id is taken now and handed to the dialog callback, so switching stores while
        // the dialog is open does not change which store is deleted.
        val store = current ?: return
        val label = if (kind == "personal") "" else ""
        AlertDialog.Builder(this).setTitle(label)
            .setMessage("删除后店员端会立刻看不到这张码，确定删除吗？")
            .setPositiveButton("") { _, _ -> doDeleteWx(kind, store.id, label) }
            .setNegativeButton("", null).show()
    }

    /**
     * Runs off the main thread because execute blocks; results and errors come back through
     * runOnUiThread.
     */
    private fun doDeleteWx(kind: String, storeId: String, label: String) {
        Thread {
            try {
                val req = Request.Builder()
                    .url(apiUrl("stores/$storeId/wx?kind=$kind"))
                    .header("Authorization", "Bearer ${SessionManager.getToken() ?: ""}")
                    .delete().build()
                var respBody = ""
                ApiClient.getRawClient().newCall(req).execute().use { resp ->
                    respBody = resp.body?.string().orEmpty()
                    // Same error rule as upload: the server's JSON message first, the HTTP status
                    // otherwise.
                    if (!resp.isSuccessful) throw IOException(jsonMessage(respBody) ?: "HTTP ${resp.code}")
                }
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    toast(label)
                    load()
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (isFinishing || isDestroyed) return@runOnUiThread
                    toast(e.message ?: "")
                }
            }
        }.start()
    }

    /**
     * Returns null for a body that is not JSON or whose message field is blank.
     */
    private fun jsonMessage(body: String): String? =
        try { JSONObject(body).optString("message").takeIf { it.isNotBlank() } } catch (_: Exception) { null }

    /**
     * 接口时间 => yyyy-MM-dd HH:mm。
     * 各种格式都尝试一遍，都解析不了就做字符串兜底、截到分钟；空值返空。
     */
    private fun fmtTime(s: String?): String {
        // Null or blank input gives an empty string, so the meta line shows only the name.
        if (s.isNullOrBlank()) return ""
        val t = s.trim()
        val fmts = arrayOf(
            "",
            "",
            "",
            "",
            "",
        )
        // Tries each pattern in order; the first one that parses wins, and the result is printed
        // as yyyy-MM-dd HH:mm.
        for (f in fmts) {
            try {
                val sdf = SimpleDateFormat(f, Locale.US)
                if (f.contains("")) sdf.timeZone = TimeZone.getTimeZone("UTC")
                val d = sdf.parse(t) ?: continue
                return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d)
            } catch (_: Exception) {}
        }
        // 兜底：字符串替换后截到分钟
        var x = t.replace("", " ").replace("", "").trim()
        // Cuts the text to 16 characters, the length of yyyy-MM-dd HH:mm; shorter text is returned
        // whole.
        if (x.length >= 16) x = x.substring(0, 16)
        return x
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    private companion object {
        // Request code passed to requestPermissions in saveToGallery.
        const val REQ_STORAGE = 1001
    }
}
