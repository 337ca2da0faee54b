/*
 * Same onCreate binding flow as BindingActivity, but typed on the BaseViewModel from app.model.
 * layoutId becomes the content view, this activity is the lifecycle owner, and viewModel is bound
 * under variable id 2.
 */
package app.storage

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.model.BaseViewModel

abstract class ViewModelBindingActivity<VM : BaseViewModel, VDB : ViewDataBinding>(
    @LayoutRes private val layoutId: Int
) : StorageBaseActivity() {
    protected lateinit var binding: VDB

    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.apply {
            lifecycleOwner = this@ViewModelBindingActivity
            setVariable(2, viewModel)
        }
    }
}
