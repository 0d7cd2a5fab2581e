/*
 * Callback interface that receives the position of a clicked list item.
 */
package cn.valberen.pulldownlistslideitem.Listener;

public interface ZJListItemClickListener
{
   public void zjitemClick(int position) ;
}
