package com.meltarel.checkprice.view.basket

import com.meltarel.checkprice.model.Branch

/** Orders lists of branches, putting the one with id [near] last. */
internal class BranchNearComparator(private val near: String?) : Comparator<Branch> {
    /**
     * false sorts before true, so only the branch whose id equals near goes last; others keep
     * their relative order.
     */
    override fun compare(a: Branch, b: Branch): Int =
        compareValues(a.id == near, b.id == near)
}
