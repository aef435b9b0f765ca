/*
 * Reply holder for an item list; the constructor sets only errno and leaves items null.
 */
package accountx;

import java.util.List;

public class ItemListResponse extends BaseResponse {

    public List<ItemInfo> items;

    public ItemListResponse(int errno) {
        this.errno = errno;
    }

}
