/*
 * Read-only service that returns every stored type index model by passing the call straight
 * through to the injected DAO.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import javax.inject.Inject;

public class TypeIndexModelService {
    private TypeIndexModelDAO typeIndexModelDAO;

    @Inject
    public TypeIndexModelService(TypeIndexModelDAO typeIndexModelDAO){
        this.typeIndexModelDAO = typeIndexModelDAO;
    }

    public Iterable<TypeIndexModel> getTypeIndexModels(){
        return typeIndexModelDAO.getAll();
    }

}
