/*
 * Carries a device local_id, a model id and a brand; the constructor takes them in the order
 * local_id, modelId, brand.
 */
package com.drararia.klikr.event;

public class RefreshIrda {
    public int modelId;
    public String brand;
    public String local_id;
    public RefreshIrda(String local_id,int modelId,String brand){
        this.local_id=local_id;
        this.modelId=modelId;
        this.brand=brand;
    }
}
