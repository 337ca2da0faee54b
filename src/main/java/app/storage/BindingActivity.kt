/*
 * Base activity that inflates layoutId with data binding in onCreate, after the parent's setup
 * runs. It binds the subclass's viewModel to the layout under binding variable id 2, with this
 * activity as lifecycle owner.
 */
package app.storage

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BindingActivity<VM : BaseViewModel, VDB : ViewDataBinding>(
    @LayoutRes private val layoutId: Int
) : StorageBaseActivity() {
    protected lateinit var binding: VDB

    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.apply {
            lifecycleOwner = this@BindingActivity
            setVariable(2, viewModel)
        }
    }
}
