/*
 * A single callback that reports a click by the position of the clicked item.
 */
package com.pribetia.life.net.listener;

public interface ICardTypeOnClickListener {

    void onClick(int position);
}
