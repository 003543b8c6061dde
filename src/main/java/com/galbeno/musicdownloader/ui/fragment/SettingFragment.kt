/*
 * Builds the app's settings screen and keeps its switches, labels and dialogs in step with values
 * stored through SPUtils. Once the layout is inflated, onViewCreated calls initView. initView
 * caches two labels, restores each checkbox from its key and installs a write-back listener, fills
 * the quality, path, version and cache-size labels, and wires the clickable rows. Dialog callbacks
 * write the chosen value to SPUtils and update the cached label, so the screen and stored state
 * stay paired. Every step uses requireView(), so it may only run after the view exists, which is
 * why it starts from onViewCreated.
 */
package com.galbeno.musicdownloader.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.ui.activity.PrivacyActivity
import com.galbeno.musicdownloader.util.ActivityUtils
import com.galbeno.musicdownloader.util.AndroidUtils
import com.galbeno.musicdownloader.util.CleanDataUtils
import com.galbeno.musicdownloader.util.ClickUtils
import com.galbeno.musicdownloader.util.ExtensionUtils
import com.galbeno.musicdownloader.util.SPUtils
import com.galbeno.musicdownloader.util.SwitchUtils

class SettingFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments; every setting is read from SPUtils when the view is built rather
         * than passed in.
         */
        fun newInstance() = SettingFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.setting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here, not in onCreateView, because initView and the deal methods use requireView(),
        // which throws until onCreateView has returned a view.
        initView()
    }


    /**
     * Both labels stay null until initView runs; the dialog callbacks reach them with ?. so a null
     * label just skips the update.
     */
    private var tvDownloadPath: TextView? = null
    private var tvPlayQuality: TextView? = null

    private fun initView() {
        tvDownloadPath = view?.findViewById(R.id.tv_download_path)
        tvPlayQuality = view?.findViewById(R.id.tv_play_quality)
        dealNetworkPlayStatus()
        dealNetworkDownloadStatus()
        dealNotiFinishDownloadStatus()
        dealNotiShowStatus()
        dealDeleteTipStatus()
        // The stored play value is an index into R.array.play_quality, the same one the quality
        // dialog preselects, so label and dialog agree on start.
        tvPlayQuality?.text = ExtensionUtils.getPlayAudioName(requireContext(), SPUtils.getInstance().getIntPlayKeyValue())

        // Each row handler acts only when ClickUtils.doRealClick() returns true.
        requireView().findViewById<LinearLayout>(R.id.ll_sound_quality).setOnClickListener { if (ClickUtils.doRealClick()) showSoundQualityDialog()  }

        // Filled once here; after that only the folder dialog changes this label.
        tvDownloadPath?.text = SwitchUtils.getDownloadPath()

        // The folder chooser is only offered below Android 10
        if (!AndroidUtils.isAbove29()) {
            requireView().findViewById<LinearLayout>(R.id.ll_download_path).setOnClickListener {
                if (ClickUtils.doRealClick()) {
                    showFolderDialog()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_rate_us).setOnClickListener {
            if (ClickUtils.doRealClick()) {
                AndroidUtils.jumpGp(requireActivity())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            if (ClickUtils.doRealClick()) {
                AndroidUtils.doShare(
                   requireActivity(),
                   activity?.packageName
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            if (ClickUtils.doRealClick()) {
                ActivityUtils.startIntent(requireActivity(), PrivacyActivity::class.java)
            }
        }
        // A leading space is added before the version name.
        requireView().findViewById<TextView>(R.id.tv_version).text =
            " ${AndroidUtils.getAppVersionName(requireActivity())}"
        // If measuring the cache throws, the error is dropped and tv_cache_size keeps the text
        // from the layout.
        try {
            val cacheSize = CleanDataUtils.getTotalCacheSize(requireContext())
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
        } catch (e: Exception) {
        }

        requireView().findViewById<LinearLayout>(R.id.ll_clean_cache).setOnClickListener {
            if (ClickUtils.doRealClick()) {
                showCleanCacheDialog()
            }
        }
    }

    /**
     * Pattern shared by the four int-backed switches. A stored 0 counts as first run: the box is
     * checked and 2 is written so later reads say on. The listener is attached only after
     * isChecked is set, so this setup does not trigger a write.
     */
    private fun dealDeleteTipStatus() {
        val info = SPUtils.getInstance().getIntKeyValue("status_delete_tip")
        if (info == 0) {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_delete_tip).isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_delete_tip", 2)
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_delete_tip).isChecked = btnCheck(info)
        }
        // Each toggle writes 2 or 1 through getCheckValue, which btnCheck reads back on the next
        // visit.
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_delete_tip).setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().putIntKeyValue(
                "status_delete_tip",
                getCheckValue(isChecked)
            )
        }
    }

    private fun showSoundQualityDialog() {
        MaterialDialog(requireContext()).show {
            title(R.string.sound_quality_type)
            // The initial selection comes from the stored index. The callback writes the chosen
            // index and shows its text, keeping label and stored value together.
            listItemsSingleChoice(R.array.play_quality, initialSelection = SPUtils.getInstance().getIntPlayKeyValue()) { _, index, text ->
                tvPlayQuality?.text = text
                SPUtils.getInstance().putIntPlayKeyValue(index)
            }
            // The button only closes the dialog; the selection callback does the saving.
            positiveButton {
                this.dismiss()
            }
        }
    }

    private fun showCleanCacheDialog() {
        MaterialDialog(requireContext()).show {
            cornerRadius(16f)
            title(text = getString(R.string.set_clear_cache_title))
            message(text = getString(R.string.set_clear_cache_tip))
            // Clearing runs before the dialog closes, and the label is refreshed by re-measuring
            // the cache.
            positiveButton {
                doCleanCache()
                dismiss()
            }
            negativeButton {
                dismiss()
            }
        }
    }

    /**
     * 清理缓存
     */
    private fun doCleanCache() {
        try {
            CleanDataUtils.clearAllCache(requireContext())
            val cacheSize = CleanDataUtils.getTotalCacheSize(requireContext())
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = cacheSize
        } catch (e: Exception) {
            // Any exception from clearing or re-measuring leaves the label at this fixed zero size
            // instead of a measured value.
            requireView().findViewById<TextView>(R.id.tv_cache_size).text = "0.00KB"
        }
    }

    private fun showFolderDialog() {
        MaterialDialog(requireActivity()).show {
            cornerRadius(16f)
            folderChooser(
                requireContext(),
                allowFolderCreation = true,
                folderCreationLabel = R.string.setting_create_folder,
                filter = { !it.name.startsWith(".", true) }) { _, folder ->
                // Folder selected
                if (!TextUtils.isEmpty(folder.absolutePath)) {
                    SPUtils.getInstance().putStringKeyValue(
                       "download_path",
                        folder.absolutePath
                    )
                    // Updates the label cached by initView directly, since it was set only once at
                    // startup.
                    tvDownloadPath?.text = folder.absolutePath
                }
            }
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.ok)
        }
    }

    /**
     * Same first-run and listener pattern as dealDeleteTipStatus, for "status_noti_show".
     */
    private fun dealNotiShowStatus() {
        val info = SPUtils.getInstance().getIntKeyValue("status_noti_show")
        if (info == 0) {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_noti_show).isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_noti_show", 2)
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_noti_show).isChecked = btnCheck(info)
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_noti_show).setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().putIntKeyValue(
                "status_noti_show",
                getCheckValue(isChecked)
            )
        }
    }

    /**
     * Unlike the other switches, this one is stored as a Boolean; getBooleanKeyValue reads an unset
     * key as on, so it starts on at first run like the others.
     */
    private fun dealNotiFinishDownloadStatus() {
        val info =
            SPUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti")
        // The value is applied before the listener exists, so restoring it writes nothing back.
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_noti_clean).isChecked = info
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_noti_clean).setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance()
                .putBooleanKeyValue("status_download_finish_clean_noti", isChecked)
        }
    }

    /**
     * Same first-run and listener pattern as dealDeleteTipStatus, for "status_network_play".
     */
    private fun dealNetworkPlayStatus() {
        val info = SPUtils.getInstance().getIntKeyValue("status_network_play")
        if (info == 0) {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_play).isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_network_play", 2)
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_play).isChecked = btnCheck(info)
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_play).setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().putIntKeyValue(
                "status_network_play",
                getCheckValue(isChecked)
            )
        }
    }

    /**
     * Same first-run and listener pattern as dealDeleteTipStatus, for "status_network_download";
     * first run writes 2.
     */
    private  fun dealNetworkDownloadStatus() {
        val info = SPUtils.getInstance().getIntKeyValue("status_network_download")
        if (info == 0) {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_download).isChecked = true
            SPUtils.getInstance().putIntKeyValue(
                "status_network_download",
                2
            )
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_download).isChecked = btnCheck(info)
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.sb_net_download).setOnCheckedChangeListener { _, isChecked ->
            SPUtils.getInstance().putIntKeyValue(
                "status_network_download",
                getCheckValue(isChecked)
            )
        }
    }

    // Stored status: 1 = off, 2 = on
    private fun btnCheck(info: Int): Boolean {
        // Only 2 gives true. Both 1 and any other value give false; for example 5 leaves the box
        // unchecked. The first-run value 0 never reaches here because the callers handle it.
        return if (info == 1) {
            false
        } else info == 2
    }

    private fun getCheckValue(isChecked: Boolean): Int {
        // Inverse of btnCheck: true becomes 2 and false becomes 1, so a stored value never returns
        // to 0 and first-run handling happens only once.
        return if (isChecked) 2 else 1
    }

}
