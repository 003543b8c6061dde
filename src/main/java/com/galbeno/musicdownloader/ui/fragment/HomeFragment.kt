/*
 * Builds the home screen: a search bar that opens SearchActivity, a floating button that shows the
 * current song's cover and opens PlayerActivity, and a row of ten randomly picked song titles that
 * each start a search. All wiring happens once in updatePlayControl, which is called from
 * onViewCreated because the synthetic view references need the layout from onCreateView.
 * showHidePlayIcon sets the button's visibility and image, first from SDKLibrary's now-playing
 * song and then on each non-null playback state from its LiveData.
 */
package com.galbeno.musicdownloader.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.galbeno.musicdownloader.R
import com.galbeno.musicdownloader.base.GlideApp
import com.galbeno.musicdownloader.ui.activity.PlayerActivity
import com.galbeno.musicdownloader.ui.activity.SearchActivity
import com.galbeno.musicdownloader.util.ActivityUtils
import com.galbeno.musicdownloader.util.ClickUtils
import com.lzx.sdkLibrary.SDKLibrary
import com.lzx.sdkLibrary.common.PlaybackStage
import com.lzx.sdkLibrary.provider.SongInfo
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : Fragment() {

    companion object {
        fun newInstance() = HomeFragment()
    }

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatePlayControl()
    }

    private fun updatePlayControl() {
        // Sets the button from the current song right away, so it is correct before the playback
        // observer delivers anything.
        showHidePlayIcon(SDKLibrary.with().nowPlayingSongInfo)
        ll_home_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each click handler here acts only when ClickUtils.doRealClick() returns true.
                if (ClickUtils.doRealClick()) {
                    startActivity(Intent(activity, SearchActivity::class.java))
                }
            }
        })
        fab_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.doRealClick())
                    // The player is launched with source_from set to home_page.
                    startActivity(Intent(activity, PlayerActivity::class.java).apply {
                        putExtra("source_from", "home_page")
                    })
            }
        })
        // The fragment is the lifecycle owner, so updates arrive only while it is started and stop
        // once it is destroyed. A null state is skipped and leaves the button as it was.
        SDKLibrary.with().playbackState().observe(this@HomeFragment, Observer { playbackStage: PlaybackStage? ->
            if (playbackStage == null) {
                return@Observer
            }
            showHidePlayIcon(playbackStage.songInfo)
        })
        // This is the pool the home tags are drawn from, and each entry is shown exactly as
        // written.
        var candidateTags = ArrayList<String>() // 候选的标签内容
        candidateTags.addAll(arrayListOf("Epic Cinematic", "Wish You Were Here", "Love Will Come Back Again", "Save Me (RVNS Remix)", "DEJAVU, What Is Love", "Walk in the row, First", "Lucky Me", "Tigers on Trains, Through My Eyes (Gemini)", "Rebels With A Cause (Aries)", "Energy", "Waste My Time", "Boys", "Girls", "Toys & Words", "Alfonso Lugo (Feat. Jasmine Crowe)", "Someone", "Beautiful Piano - full version", "In Tune (J. Glaze Remix)", "Gladiator Spirit, Skyline", "You and Me", "We'll Light The Sky", "Human Light", "Lollita Don't Let Me Go feat. Youngbirdy", "Sweet", "Burning", "Head Over Heels", "Wake Up", "Triumphant", "So Crazy", "I Want You", "Ils marchent", "Bad Chick", "Labile Polvere", "Ocean", "Blood", "Funny Life", "The Odyssey (With Choir)", "I Want You", "30,000 Miles", "Day Free", "Coffee At Midnight (Acoustic)", "Set Me Free", "Song Of My Life", "Take Me Back", "Something Happened", "Strong", "This Is How We Stand", "Me Recuerdo", "i never do what you want", "The Symphony", "Alone", "This Is War", "Que Aqui\u0301 Estoy Yo", "Luck's All Gone, ", "Love", "Fight For Your Dreams", "I'll Wait", "First Date", "Youth Alternate Version V2.1", "Sleeper", "Do You Still Dream", "Our Place", "Dreams", "Five O'Clock", "Milkman", "Falcon 69", "GO!GO!GO!", "Lemon Pop", "Roses (Taurus)", "Billy Comes Home", "Cold Inside", "Don't Lose Your Way", "100 Days", "Survive", "Another You", "Celebrate", "All Rights Reserved", "Stitches ft. Shane MauX", "Skydiving (feat. Jasmine Kara)", "Give Me Hope", "Queen for a day", "She Knows", "Don't Wanna Go", "Games", "Horizons", "So Hard", "See The Ghosts", "Shining Eyes", "Learn From Me", "The Feel", "This Ain't Love", "Lollita On Flawless", "Falling Apart", "Rational Behaviour", "When I Have You", "Closer", "Don't you go away featuring Dr Llynx", "Loaded Gun]"))
        val randomTags = ArrayList<String>() // 存放随机生成的标签数据
        val tagCount = 10 // 共获取10条
        // Each pass draws one title, and the loop exits once ten are collected, so a pool of at
        // least ten always yields exactly ten.
        for (t in 0..candidateTags.size) {
            // Math.random() is in [0, 1), so the truncated product is always a valid index. With
            // 100 candidates, 0.537 gives 53.7 and index 53, and 0.9999 still gives 99.
            val random = Math.random() * candidateTags.size
            randomTags.add(candidateTags[random.toInt()])
            if (tagCount == randomTags.size) { // 停止下面的逻辑
                break
            }
        }
        // The GONE branch applies only when no tag was drawn, which needs an empty pool.
        if (randomTags.isNotEmpty())
            fl_tag.run {
                visibility = View.VISIBLE
                randomTags.run {
                    forEach { item ->
                        // 通过代码方式生成View
                        val textView = LayoutInflater.from(activity).inflate(R.layout.item_search_flow2_layout, fl_tag, false) as TextView
                        textView.text = item
                        fl_tag.addView(textView)
                        textView.setOnClickListener {
                            if (ClickUtils.doRealClick()) {
                                // Each tag opens SearchActivity with its own text as
                                // search_key_word and source_from set to search_start.
                                ActivityUtils.startIntent(requireActivity(), Bundle().apply {
                                    putString("search_key_word", item)
                                    putString("source_from", "search_start")
                                }, SearchActivity::class.java, false)
                            }
                        }
                    }
                }
            }
        else
            fl_tag.visibility = View.GONE
    }

    private fun showHidePlayIcon(songInfo: SongInfo?) {
        // When isIdle is set, the button is hidden and no cover is loaded.
        if (SDKLibrary.with().isIdle) {
            fab_download.visibility = View.GONE
        } else {
            fab_download.visibility = View.VISIBLE
            // Shows default_art until the cover loads and crops the image to a circle. The request
            // is bound to this fragment, so it follows the fragment's lifecycle.
            GlideApp.with(this)
                .load(songInfo?.songCover)
                .placeholder(R.drawable.default_art)
                .circleCrop()
                .into(fab_download)

        }
    }

    override fun onDestroy() {
        // Releases any subscription held in disposable before the fragment is torn down.
        disposable?.dispose()
        super.onDestroy()
    }

}
