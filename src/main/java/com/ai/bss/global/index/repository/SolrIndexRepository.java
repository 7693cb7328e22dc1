/*
 * Writes, merges, deletes and queries Solr documents that are built from IndexModel column lists,
 * and resolves query results to one return field named by the GlobalIndex annotation on a caller's
 * class. create and update turn each model into a SolrInputDocument and add and commit it through
 * the shared SolrClient. update first fetches the stored document by its unique key value and
 * merges the incoming columns into it. Reads build a query string, filter queries, paging and sort
 * into SolrConditions, run the query, and return values of the return field with paging totals.
 * Deletes escape the value, delete by query and commit.
 */
package com.ai.bss.global.index.repository;

import com.ai.abc.base.aggregate.api.enums.CRUDAction;
import com.ai.bss.global.index.annotations.GlobalIndex;
import com.ai.bss.global.index.annotations.Index;
import com.ai.bss.global.index.interfaces.IIndexQueryRepository;
import com.ai.bss.global.index.interfaces.IIndexRepository;
import com.ai.bss.global.index.model.IndexColumnModel;
import com.ai.bss.global.index.model.IndexModel;
import com.ai.bss.global.index.model.ShardIdQueryResults;
import com.ai.bss.global.index.model.SolrConditions;
import com.ai.bss.infrastructrue.json.BusinessObjectsSerializer;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.client.solrj.response.GroupCommand;
import org.apache.solr.client.solrj.response.GroupResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrException.ErrorCode;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * Common Solr Operation
 */
@Repository
@ConditionalOnProperty(name = "global.index.enable", havingValue = "true", matchIfMissing = true)
public class SolrIndexRepository implements IIndexRepository, IIndexQueryRepository {
    private static Logger log = Logger
            .getLogger(SolrIndexRepository.class);
    
    /**
     * Upper bound handed to SolrRepositoryUtils when building the grouped query for findDistinct;
     * it comes from solr.distinct.query.max.size and is 2000 when that property is not set.
     */
    @Value("${solr.distinct.query.max.size:2000}")
    private int dbQuerySize;

    /**
     * One client serves every read, write and commit here; the collection name is passed on each
     * call, so one bean can work on any number of indexes.
     */
    private final SolrClient solrClient;
    
    @Autowired
    public SolrIndexRepository(SolrClient solrClient) {
        this.solrClient = solrClient;
    }
    
    /**
     * Indexes a single model and commits at once; a null model or a blank index name is ignored
     * without logging.
     */
    @Override
    public void create(IndexModel rowKeyModel) {
        if (ObjectUtils.equals(rowKeyModel, null)
            || StringUtils.isBlank(rowKeyModel.getIndexName())) {
            return;
        }

        // The single model goes into a one-element list so that it can share the list-based
        // document builder; generateDocumentList and commitIndexDocuments do the work.
        List<IndexModel> rowKeyModelList = Arrays.asList(rowKeyModel);
        if (!CollectionUtils.isEmpty(rowKeyModelList)) {
            //generate the DocumentList
            ArrayList<SolrInputDocument> list = generateDocumentList(
                rowKeyModelList);
            //commit the documents to solr.

            commitIndexDocuments(rowKeyModelList.get(0).getIndexName(), list);
        }
    }


    /**
     * Upserts a document: it looks the stored document up by the value of the model's unique
     * column, creates a new one if none exists, and otherwise merges the model into the stored
     * fields before writing the whole document again.
     */
    @Override
    public void update(IndexModel rowKeyModel) {
        if (ObjectUtils.equals(rowKeyModel, null)
                || StringUtils.isBlank(rowKeyModel.getIndexName())) {
                log.error("参数校验失败");
                return;
            }
        try {
            List<IndexColumnModel> indexColumnModelList = rowKeyModel.getIndexColumnModelList();
            String uniqueKey = rowKeyModel.getUniqueColumnName();
            String uniqueKeyValue = null;
            
            // Takes the first column whose key equals the unique column name and uses its value's
            // string form as the Solr id; for example, a column orderId=1001 with unique column
            // orderId gives "1001".
            for (IndexColumnModel columnModel : indexColumnModelList) {
                if(columnModel.getKey().equals(uniqueKey)){
                    uniqueKeyValue = columnModel.getValue().toString();
                    break;
                }
            }
            // With no matching column there is no id to look up, so the update is logged and
            // dropped rather than indexed under a random id.
            if (uniqueKeyValue==null) {
                log.error(rowKeyModel.getIndexName()+"uniqueKeyValue 获取为空");
                return;
            }

            // getById returns null when no document with that id exists in the collection, and
            // that null is the signal to create.
            SolrDocument document = solrClient.getById(rowKeyModel.getIndexName(),uniqueKeyValue);
            if (document == null) {
                log.info("索引中还不存在已知的文档，做新建操作");
                // No stored document exists, so create indexes the model as given.
                create(rowKeyModel);
                return ;
            }else{
                
                // A stored document exists; createIncrement rebuilds the full column list from the
                // stored and incoming values and re-adds it, which replaces the document with the
                // same id.
                createIncrement(rowKeyModel, document);
               
            }
            
        } catch (SolrServerException | IOException e) {
            // Client and transport failures are rethrown as an unchecked SolrException with
            // SERVER_ERROR, so callers of update do not have to declare checked exceptions.
            throw new SolrException(ErrorCode.SERVER_ERROR, "get document Exception !!!", e);
        }
        
        
        
    }
    
    /**
     * Runs update through Spring's async proxy, so the caller is not blocked by the fetch and
     * commit; a call made from inside this class does not go through the proxy and runs
     * synchronously.
     */
    @Async
    @Override
    public void updateAsync(IndexModel rowKeyModel) {
        update(rowKeyModel);
    }

    /**
     * Merges the model into the given stored document with makeIndexModel, then indexes the result
     * through create. The action on the model decides whether list values are added or removed.
     */
    @Override
    public void createIncrement(IndexModel queryKeyModel,SolrDocument solrDocument) {
        log.debug("开始 构建修改的 IndexModel：索引名称为" + queryKeyModel.getIndexName());
        
        create(makeIndexModel(queryKeyModel, solrDocument));
    }

    /**
     * Rewrites queryKeyModel's column list in place and returns that same object. Every stored
     * field except id and _version_ is kept; a field also present in the model is replaced or,
     * when multi-valued, merged; model columns the document lacks are appended at the end.
     */
    private IndexModel makeIndexModel(IndexModel queryKeyModel,SolrDocument solrDocument) {
        
        // Index of incoming columns by key; if two columns share a key, the later one wins.
        Map<String,IndexColumnModel> param = new HashMap<>();
        List<IndexColumnModel> indexColumnModelList = queryKeyModel.getIndexColumnModelList();
        for (IndexColumnModel columnModel : indexColumnModelList) {
            param.put(columnModel.getKey(), columnModel);
        }
        
        Set<String> keys = solrDocument.keySet();
        
        List<IndexColumnModel> columnModelList = Lists.newArrayList();
        for (String key : keys) {
            
            // id is rebuilt from the unique column in generateDocumentList, and the stored
            // _version_ value is not sent back with the new document.
            if("id".equals(key) || "_version_".equals(key)){
                continue;
            }
            
            IndexColumnModel model = new IndexColumnModel();
            
            model.setKey(key);
            
            // This field appears in both the stored document and the model, so the incoming value
            // takes part in the result.
            if(null != param.get(key)){
            	//修改存在的列
            	Object docFieldValue = solrDocument.get(key);
            	Object paramValue = param.get(key).getValue();
            	
            	// Multi-valued Solr fields come back as an ArrayList, and only that exact class
            	// takes the merge path; any other stored value is overwritten by the incoming
            	// value.
            	if("ArrayList".equals(docFieldValue.getClass().getSimpleName())){
            		//list 类型
            		List<String> newValues = null;
            		List<String> documentValues = (List<String>) solrDocument.get(key);
            		if(paramValue instanceof List){
            			List paramValueList = (List)paramValue;
            			// DELETE removes the given values from the stored list and any other
            			// action adds them; for example, stored [a, b] with incoming [b] under
            			// DELETE gives [a], and with incoming [c] otherwise gives a, b and c. Both
            			// paths go through hash sets, so duplicates are dropped and order is not
            			// kept.
            			if (queryKeyModel.getAction().equals(CRUDAction.DELETE)) {
                    		newValues = getDifferenceSetByGuava(documentValues, paramValueList);    		
    	        		}else{
    	        			newValues = getUnionList(documentValues, paramValueList);    		
    	        		}
					}else{
						// A single incoming value is wrapped in a one-element list so the same set
						// operations apply.
						List paramValueList = Arrays.asList(paramValue);
						if (queryKeyModel.getAction().equals(CRUDAction.DELETE)) {
	                		newValues = getDifferenceSetByGuava(documentValues, paramValueList);    		
	        			}else{
	        				newValues= getUnionList(documentValues, paramValueList);    		
	        			}
					}
            		//参数中的数据，插入或者删除
            		model.setValue(newValues);
            		
            	}else{
            		//非list 类型，直接替换
            		model.setValue(paramValue);
            		
            	}
                
                // Marking the entry null records that this column has been used, so the loop below
                // does not append it a second time.
                param.put(key, null);
                
            }else{
            	//参数中没有的列，保留文档中的原值
                model.setValue(solrDocument.get(key));
            }
            //将Document中的元素取出插入IndexColumnModel
            columnModelList.add(model);
        }
        
        // Entries still non-null are model columns that the stored document does not have yet;
        // each is added with its incoming value as a new field.
        for(Entry<String, IndexColumnModel> entry: param.entrySet()){
            if(null != entry.getValue()){
                IndexColumnModel model = new IndexColumnModel();
                model.setKey(entry.getKey());
                model.setValue(entry.getValue().getValue());                
                columnModelList.add(model);
            }
        }
        //将元素构建到查询model中
        queryKeyModel.setIndexColumnModelList(columnModelList);
        
        return queryKeyModel;
    }
    

    
    /**
     * 差集：big 中有而 small 中没有的元素（使用Guava操作）
     * @param big
     * @param small
     * @return
     */
    private static <T> List<T> getDifferenceSetByGuava(List<T> big,List<T> small){
           // Returns the elements of big that are not in small, through hash sets, so duplicates
           // in big collapse to one and the order of the result is unspecified.
           Set<T>  bigSet = Sets.newHashSet(big);
           Set<T>  smallSet = Sets.newHashSet(small);
           return Lists.newArrayList(Sets.difference(bigSet, smallSet));
    }
    
    /**
     * Returns every distinct element found in either list; like the difference above, order is not
     * preserved.
     */
    private static <T> List<T> getUnionList(List<T> big,List<T> small){
        Set<T>  bigSet = Sets.newHashSet(big);
        Set<T>  smallSet = Sets.newHashSet(small);
        return Lists.newArrayList(Sets.union(bigSet, smallSet));
    }
    
    
    /**
     * Asynchronous form of create for a single model; both log lines use the model's index name,
     * so a null model fails here before create's null check is reached.
     */
    @Override
    @Async
    public void createAsync(IndexModel indexModel) {
        log.debug(String.format("Index name:%s; SolrOperateRepository.createAsync...",indexModel.getIndexName()));
        create(indexModel);
        log.debug(String.format("Index name:%s; SolrOperateRepository.createAsync finished",indexModel.getIndexName()));
    }

    /**
     * Each model is created and committed on its own, so one commit runs per element and the list
     * is not sent as a batch.
     */
    @Async
    @Override
    public void createAsync(List<IndexModel> indexModels) {
        for (IndexModel indexModel : indexModels) {
            create(indexModel);
        }
    }



    /**
     * Same checks and query as find, plus sort settings from sortFields. currentPage is 1-based,
     * and both it and pageSize must be at least 1, otherwise IllegalArgumentException is thrown.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public ShardIdQueryResults findBySort(Class<?> clazz, String indexName,
            Map<String, String> queryMap, Map<String, String> sortFields, Integer currentPage, Integer pageSize, boolean perfectMatch) {

        //check input
        if (ObjectUtils.equals(clazz, null) || ObjectUtils.equals(queryMap, null)
                  || ObjectUtils.equals(currentPage, null)||ObjectUtils.equals(pageSize, null)|| StringUtils.isBlank(indexName) ) {
                throw new NullPointerException("参数不能为空，请检查参数");
        }
        // Null arguments are reported as NullPointerException and out-of-range page values as
        // IllegalArgumentException; a page of 0 or a size of 0 both fail here.
        if (1 > currentPage || 0 >= pageSize) {
            throw new IllegalArgumentException("start,rows 不能传小于 1");
        }
        String returnField = getReturnFieldName(clazz, indexName);
        if (StringUtils.isBlank(returnField)) {
            throw new IllegalArgumentException("clazz 参数注解错误");
        }
        String query = buildQueryString(queryMap);
        // In perfect-match mode, quoted values become exact filters that getSearchResult applies
        // to the returned documents after the query has run.
        Map<String, String> acturalQueryMap = perfectMatch ? buildActuralQueryParams(queryMap) : null;
        SolrConditions conditions = buildSearchParams(indexName, query, currentPage, pageSize, returnField);
        buildSortFields(conditions, sortFields);
        return solrQuery(conditions, acturalQueryMap);
    }

    
    /**
     * Grouped query for distinct return-field values on one page, with none of the argument checks
     * that find performs; the elapsed time is logged only when debug logging is enabled.
     */
    @Override
    public ShardIdQueryResults findDistinct(Class<?> clazz, String indexName,
            Map<String, String> queryMap, Integer currentPage, Integer pageSize) {
        
        if (log.isDebugEnabled()) {
            log.debug(String.format("SolrIndexRepository.findDistinct IndexName: %s, QueryMap: %s", indexName, queryMap));
        }
        
        long startTime = System.currentTimeMillis();
        
        String returnField = getReturnFieldName(clazz, indexName);
        String query = buildQueryString(queryMap);
        SolrConditions conditions = buildSearchParams(indexName, query, currentPage, pageSize, returnField);
        ShardIdQueryResults result = solrGroupQuery(conditions);
        
        if (log.isDebugEnabled()) {
            PerformanceTrace
                    .timeConsuming(String.format("SolrIndexRepository.findDistinct IndexName: %s", indexName), startTime);
        }
        
        return result;
    }


    /**
     * Builds the grouped SolrQuery from the conditions and dbQuerySize, adds any filter queries,
     * runs it and passes the groups of the first group command to SolrRepositoryUtils for
     * wrapping.
     */
    private ShardIdQueryResults solrGroupQuery(SolrConditions conditions) {
        SolrQuery solrQuery = SolrRepositoryUtils.buildGroupSolrQuery(conditions, dbQuerySize);
        bulidFilterQuery(conditions, solrQuery);
        
        QueryResponse queryResponse = null;
        List<Group> groups = null;
        GroupResponse groupResponse = null;
        try {
            
            long startTime = PerformanceTrace
                    .begin(String.format("SolrIndexRepository.solrGroupQuery IndexName: %s", conditions.getCollectionName()));
            
            queryResponse = solrClient.query(conditions.getCollectionName(),solrQuery);
            groupResponse = queryResponse.getGroupResponse();
            
            // A response with no group section, or with no commands, leaves groups null, and that
            // null is what gets wrapped.
            if (groupResponse != null) {
                List<GroupCommand> groupList = groupResponse.getValues();
                if (!CollectionUtils.isEmpty(groupList)) {
                    groups = groupList.get(0).getValues();
                }
            }
            
            PerformanceTrace
                    .timeConsuming(String.format("SolrIndexRepository.solrGroupQuery IndexName: %s", conditions.getCollectionName()), startTime);
            
        } catch (SolrServerException | IOException e) {
            log.error("query docs Exception !!!",e);
            throw new SolrException(ErrorCode.SERVER_ERROR, "query docs Exception !!!", e);
        }

        // Failed requests have already been rethrown as SolrException above, so this line is
        // reached only with a response.
        return SolrRepositoryUtils.wrapShardIdQueryResults(conditions, groups);
    }

	/**
	 * Paged search: the non-blank map entries are joined with AND into the query, the return field
	 * is the last column of the named index on clazz's GlobalIndex, and the result holds that
	 * field's values plus the total count, page count, status and current page.
	 */
	@Override
    public ShardIdQueryResults find(Class<?> clazz, String indexName,
            Map<String, String> queryMap, Integer currentPage, Integer pageSize, boolean perfectMatch) {

        //check input
        if (ObjectUtils.equals(clazz, null) || ObjectUtils.equals(queryMap, null)
            || ObjectUtils.equals(currentPage, null)||ObjectUtils.equals(pageSize, null)|| StringUtils.isBlank(indexName) ) {
            throw new NullPointerException("参数不能为空，请检查参数");
        }
        if (1 > currentPage || 0 >= pageSize) {
            throw new IllegalArgumentException("start,rows 不能传小于 1");
        }
        String returnField = getReturnFieldName(clazz, indexName);
        if (StringUtils.isBlank(returnField)) {
            throw new IllegalArgumentException("clazz 参数注解错误");
        }
        String query = buildQueryString(queryMap);
        Map<String, String> acturalQueryMap = perfectMatch ? buildActuralQueryParams(queryMap) : null;
        SolrConditions conditions = buildSearchParams(indexName, query, currentPage, pageSize, returnField);
        return solrQuery(conditions, acturalQueryMap);
    }

    /**
     * Copies each map entry in turn into the conditions, which hold a single sort field and order,
     * so only the pair set by the final iteration is applied by solrQuery. A null or empty map
     * leaves the conditions unsorted.
     */
    void buildSortFields(SolrConditions conditions, Map<String, String> sortFields) {
        if (sortFields == null || sortFields.size() == 0) {
            return;
        }
        Iterator<String> iter = sortFields.keySet().iterator();
        while (iter.hasNext()) {
            String field = iter.next();
            conditions.setSortField(field);
            conditions.setOrder(sortFields.get(field));
        }
    }
    
    /**
     * Convenience search for the first 100 matches without perfect matching; failures are logged
     * and rethrown unchanged.
     */
    @Override
    public List<String> find(Class<?> clazz, String indexName,
            Map<String, String> parameters) throws Exception {
        try {

            return find(clazz, indexName,  parameters, 1, 100, false).getShardIds();
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Like the method above, except that quoted values must also match exactly, ignoring case, in
     * the returned documents.
     */
    @Override
    public List<String> findByPerfectMatch(Class<?> clazz, String indexName,
            Map<String, String> parameters) throws Exception {
        try {

            return find(clazz, indexName,  parameters, 1, 100, true).getShardIds();
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * Returns only the id list from findBySort, without perfect matching; failures are logged and
     * rethrown.
     */
    @Override
    public List<String> findByPageAndSort(Class<?> clazz, String indexName,
            Map<String, String> parameters, Map<String, String> sortFields, int currentPage, int pageSize) throws Exception {
        try {

            return findBySort(clazz, indexName,  parameters, sortFields, currentPage, pageSize, false).getShardIds();
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }


    /**
     * Searches with filter queries only: no main query string is built, so solrQuery falls back to
     * matching all documents and each filter entry narrows it.
     */
    @Override
    public ShardIdQueryResults findByFilter(Class<?> clazz, String indexName,
                                            Map<String, String> filter, Integer currentPage, Integer pageSize) {
        //check input
        if (ObjectUtils.equals(clazz, null) || ObjectUtils.equals(filter, null)
                || ObjectUtils.equals(currentPage, null) || ObjectUtils.equals(pageSize, null) || StringUtils.isBlank(indexName)) {
            throw new NullPointerException("参数不能为空，请检查参数");
        }
        if (1 > currentPage || 0 >= pageSize) {
            throw new IllegalArgumentException("start,rows 不能传小于 1");
        }
        String returnField = getReturnFieldName(clazz, indexName);
        // Unlike find, a blank return field is not rejected here before the query runs.
        SolrConditions conditions = buildSearchParams(indexName, null, currentPage, pageSize, returnField);
        conditions.setFilterParameter(filter);
        return solrQuery(conditions, null);
    }

    /**
     * First 100 filter matches, returning the ids only.
     */
    @Override
    public List<String> findByFilter(Class<?> clazz, String indexName,
                                     Map<String, String> filters) throws Exception {
        return findByFilter(clazz, indexName, filters, 1, 100).getShardIds();
    }

    /**
     * Adds one fq per filter entry whose key and value are both non-blank, as key:value with the
     * value used as given; for example, status=1 becomes fq status:1.
     */
    private void bulidFilterQuery(SolrConditions conditions, SolrQuery params) {
        //filterQuery
        if (conditions.getFilterParameter() != null && !conditions.getFilterParameter().isEmpty()) {
            Set<Entry<String, String>> entrySet = conditions.getFilterParameter().entrySet();
            for (Entry<String, String> entry : entrySet) {
                if (StringUtils.isNotBlank(entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                    log.info("Parameter: key= " + entry.getKey() + " and value= " + entry.getValue());
                    params.addFilterQuery(entry.getKey() + ":" + entry.getValue());
                }
            }
        }
    }

    /**
     * Deletes every document whose return field, the last column of the named index on clazz,
     * equals value; it returns the commit status, or -1 when the delete or commit fails.
     */
    @Override
    public int delete(Class<?> clazz, String indexName, String value) {
        if (ObjectUtils.equals(clazz, null) || StringUtils.isBlank(indexName) || StringUtils.isBlank(value)) {
            throw new NullPointerException("参数不能为空，请检查参数");
        }
        String returnField = getReturnFieldName(clazz, indexName);
        if (StringUtils.isBlank(returnField)) {
            throw new IllegalArgumentException("clazz 参数注解错误");
        }
        return deleteDocumentsByQuery(indexName, returnField, value);
    }

    /**
     * Deletes by an explicit field and value after checking that none of the three arguments is
     * blank; the result is the commit status or -1.
     */
    @Override
    public int delete(String collectionName, String fieldName, String fieldValue) {
        if (StringUtils.isBlank(collectionName)
                    || StringUtils.isBlank(fieldName)|| StringUtils.isBlank(fieldValue)) {
                    throw new NullPointerException("参数不能为空，请检查参数");
                }
        int result = -1;
        if (StringUtils.isNotBlank(fieldName) && StringUtils.isNotBlank(fieldValue)) {
            result = deleteDocumentsByQuery(collectionName, fieldName, fieldValue);
        }
        return result;
    }

    /**
     * Runs the annotation-based delete asynchronously; the status it returns is discarded.
     */
    @Override
    @Async
    public void deleteAsync(Class<?> clazz, String indexName, String value) {
        delete(clazz, indexName, value);
    }

    @Async
    @Override
    public void deleteAsync(String indexName, String fieldName, String fieldValue) {
        log.debug(String.format("Index name:%s; SolrOperateRepository.deleteAsync...",indexName));
        delete(indexName, fieldName, fieldValue);
        log.debug(String.format("Index name:%s; SolrOperateRepository.deleteAsync finished",indexName));
    }

     /**
     * Delete SolrDocuments by specific solr field and value
     * @param collectionName
     * @param field
     * @param value
     * @return
     */
    private int deleteDocumentsByQuery(String collectionName, String field, String value){
        int result = -1;
        try {
            // Special characters in the value are escaped so it matches as one literal term; for
            // example, a:b becomes a\:b, giving the query field:a\:b. The delete takes effect with
            // the commit that follows.
            String deleteString = field + ":" + ClientUtils.escapeQueryChars(value);
            solrClient.deleteByQuery(collectionName, deleteString);
            UpdateResponse response = solrClient.commit(collectionName);
            result = response.getStatus();
        } catch (SolrServerException | IOException e) {
            // Failures are logged and not rethrown, so the caller sees only the -1 result.
            log.error("Delete documents exception !!!",e);
        }
        return result;
    }

    /**
     * Packs the collection, the query string (which may be null), the 1-based page, the page size
     * and the return field into a new SolrConditions object.
     */
    private SolrConditions buildSearchParams(String indexName,String query,Integer start,Integer rows,String returnField) {
        SolrConditions conditions = new SolrConditions();
        conditions.setCollectionName(indexName);
        conditions.setParameter(query);
        conditions.setCurrentPage(start);
        conditions.setPageSize(rows);
        conditions.setReturnFieldName(returnField);
        return conditions;
    }

    /**
     * Adds the perfect-match keys to the requested fields so that getSearchResult can compare
     * them; for example, return field orderId with the exact key name gives "orderId,name".
     */
    private String getReturnFieldName(SolrConditions conditions, Map<String, String> acturalQueryMap) {
        if (CollectionUtils.isEmpty(acturalQueryMap)) {
            return conditions.getReturnFieldName();
        }

        String returnFieldName = conditions.getReturnFieldName();
        Iterator<String> iter = acturalQueryMap.keySet().iterator();
        while (iter.hasNext()) {
            returnFieldName += "," + iter.next();
        }
        return returnFieldName;
    }


    /**
     * Runs a plain query: a null or empty parameter means all documents, the fields are limited to
     * the return field plus any exact-match keys, and start is (page - 1) * pageSize, so page 3
     * with size 20 starts at row 40.
     */
    private ShardIdQueryResults solrQuery(SolrConditions conditions, Map<String, String> acturalQueryMap) {
        log.info(String.format("SolrConditions: collection:%s, parameter:%s, pageSize:%s, currentPage:%s" , conditions.getCollectionName(), conditions.getParameter(), conditions.getPageSize(), conditions.getCurrentPage()));
        SolrQuery solrQuery = new SolrQuery();
        //query
        if(StringUtils.isNotEmpty(conditions.getParameter())){
            solrQuery.setQuery(conditions.getParameter());
        }else{
            // Solr's match-all query, used for findByFilter and for a query map with no usable
            // entries.
            solrQuery.setQuery("*:*");
        }
        //returnFieldName
        solrQuery.setFields(getReturnFieldName(conditions, acturalQueryMap));
        //start
        solrQuery.setStart((conditions.getCurrentPage() - 1) * conditions.getPageSize());
        //rows
        solrQuery.setRows(conditions.getPageSize());


        // Filter queries narrow the results without changing the main query.
        bulidFilterQuery(conditions, solrQuery);

        //sort by sort field.eg:desc or asc
        if(StringUtils.isNotEmpty(conditions.getSortField()) && StringUtils.isNotEmpty(conditions.getOrder())){
            // Only the exact lowercase strings desc and asc add a sort; any other order value
            // leaves the results in Solr's default order.
            if(conditions.getOrder().equals("desc")){
                solrQuery.addSort(conditions.getSortField(),SolrQuery.ORDER.desc);
            }else if(conditions.getOrder().equals("asc")){
                solrQuery.addSort(conditions.getSortField(),SolrQuery.ORDER.asc);
            }
        }

        QueryResponse queryResponse = null;
        try {
            queryResponse = solrClient.query(conditions.getCollectionName(),solrQuery);
        } catch (SolrServerException | IOException e) {
            log.error("query docs Exception !!!",e);
            throw new SolrException(ErrorCode.SERVER_ERROR, "query docs Exception !!!", e);
        }
        // numFound is the total number of matches in Solr, counted before the exact-match step in
        // getSearchResult, so the record and page counts can exceed what that step keeps.
        SolrDocumentList results = queryResponse.getResults();
        ShardIdQueryResults shardIdQueryResults = new ShardIdQueryResults();
        List<String> resultList = getSearchResult(conditions, results, acturalQueryMap);
        shardIdQueryResults.setShardIds(resultList);
        shardIdQueryResults.setRecordCount(results.getNumFound());
        // Ceiling division: 45 matches with a page size of 20 gives (45 + 19) / 20 = 3 pages, and
        // 0 matches gives 0.
        shardIdQueryResults.setPageCount((results.getNumFound()+conditions.getPageSize()-1)/conditions.getPageSize());
        shardIdQueryResults.setStatus(queryResponse.getStatus());
        shardIdQueryResults.setCurrentPage(conditions.getCurrentPage());

        return shardIdQueryResults;
    }

    /**
     * get result from solrDocument list
     * @param conditions
     * @param results
     * @return
     */
    private List<String> getSearchResult(SolrConditions conditions, SolrDocumentList results, Map<String, String> acturalQueryMap) {
        // Collects the return field of each document on the page and, in perfect-match mode, keeps
        // only the documents whose every exact-match field equals the unquoted value, ignoring
        // case.
        List<String> resultList = new ArrayList<String>();
        for (SolrDocument solrDocument : results) {
            boolean accept = true;
            if (!CollectionUtils.isEmpty(acturalQueryMap)) {
                Iterator<String> iter = acturalQueryMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // The field is read as a String; when a document lacks the field the value is
                    // null, which never equals a non-blank expected value, so that document is
                    // dropped.
                    String keyValue = (String)solrDocument.get(key);
                    if (!StringUtils.equalsIgnoreCase(keyValue, acturalQueryMap.get(key))) {
                        accept = false;
                    }
                }
            }

            if (accept) {
                // The return field value is added as a String, and a document without that field
                // adds null to the list.
                resultList.add((String) solrDocument.get(conditions.getReturnFieldName()));
            }
        }

        return resultList;
    }

    /**
     * build the query parameter.And concatenate the parameters with the AND operator.
     * @param queryMap
     * @return
     */
    private String buildQueryString(Map<String, String> queryMap){
        // Joins the non-blank entries as key:value AND key:value in the map's iteration order,
        // with values passed through unescaped; for example, name=abc and type=x give "name:abc
        // AND type:x". If no entry qualifies it returns null.
        Set<Entry<String, String>> entrySet = queryMap.entrySet();
        boolean appendAndFlag = false;
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : entrySet) {
            if (StringUtils.isNotBlank(entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                log.debug("Parameter: key= " + entry.getKey() + " and value= " + entry.getValue());
                sb.append(entry.getKey()).append(":").append(entry.getValue()).append(" AND ");
                appendAndFlag = true;
            }
        }
        String queryStr = null;
        if (appendAndFlag) {
            // Cuts off the trailing " AND ", which is five characters long.
            queryStr = sb.substring(0, sb.length()-5);
        }

        return queryStr;
    }

    /**
     * Collects the entries whose value is wrapped in double quotes, storing the value without
     * those quotes; for example, name="Abc" is stored as name -> Abc, while unquoted entries are
     * left out.
     */
    private Map buildActuralQueryParams(Map<String, String> queryMap) {
        Set<Entry<String, String>> entrySet = queryMap.entrySet();
        Map<String, String> acturalMap = new HashMap<>();
        for (Entry<String, String> entry : entrySet) {
            if (StringUtils.isNotBlank(entry.getKey())
                && StringUtils.isNotBlank(entry.getValue())
                && StringUtils.startsWith(entry.getValue(), "\"")
                && StringUtils.endsWith(entry.getValue(), "\"")) {
                log.debug("Actural Parameter: key= " + entry.getKey() + " and value= " + entry.getValue());
                // The quotes stay in the Solr query string itself, where they make a phrase query;
                // only this exact-match map uses the unquoted text.
                acturalMap.put(entry.getKey(), entry.getValue().substring(1,entry.getValue().length()-1));
            }
        }

        return acturalMap;
    }


    /**
     * get returnFieldName from GlobalIndex and Index
     * @param clazz
     * @param indexName
     * @return
     */
    private String getReturnFieldName(Class<?> clazz, String indexName) {
        // A class without GlobalIndex, or without an Index whose name equals indexName, causes
        // IllegalArgumentException; a matching Index with no columns returns null, which callers
        // treat as an annotation error.
        GlobalIndex globalIndex = clazz.getAnnotation(GlobalIndex.class);
        if (ObjectUtils.equals(globalIndex, null)) {
            throw new IllegalArgumentException("clazz 对象没有 GlobalIndex 注解");
        }
        Index[] indexArray = globalIndex.indexes();
        Index targetQueryIndex = null;
        String returnField = null;
        for (Index tmp : indexArray) {
            // The first Index with this exact name is used, so later indexes with the same name
            // are ignored.
            if(indexName.equals(tmp.name())){
                targetQueryIndex = tmp;
                break;
            }
        }
        if (ObjectUtils.equals(targetQueryIndex, null)) {
            throw new IllegalArgumentException("clazz 的 GlobalIndex 注解中没有索引 " + indexName);
        }
        //set the last column,and use this column to return data to user.
        String[] columnNames = targetQueryIndex.columnNames();
        if(columnNames != null && columnNames.length > 0){
            // The last declared column is the return field; for example, columns {a, b, c} give c.
            returnField = columnNames[columnNames.length - 1];
        }

        return returnField;
    }

    /**
     * Constructor mapping from the key list to the IndexColumnModel.
     * @param rowKeyModelList
     * @return inputDocument list
     */
    private ArrayList<SolrInputDocument> generateDocumentList(List<IndexModel> rowKeyModelList){
        // Builds one SolrInputDocument per model with one field per column, skipping columns whose
        // key is null or empty, and sets the Solr id from the unique column.
        ArrayList<SolrInputDocument> docs = new ArrayList<>();

        for (IndexModel rowKeyModel : rowKeyModelList) {
            SolrInputDocument document = new SolrInputDocument();
            List<IndexColumnModel> list = rowKeyModel.getIndexColumnModelList();

            int size = list.size();
            String uniqueColumnName = rowKeyModel.getUniqueColumnName();
            boolean setUniqueKey = false;
            for(int i = 0;i < size;i++){
                IndexColumnModel tmp = list.get(i);
                String fieldName = tmp.getKey();
                if(StringUtils.isEmpty(fieldName)){
                    continue;
                }
                document.addField(tmp.getKey(),tmp.getValue());
                // The unique column's value is written both under its own name and as id, so a
                // later update can find the document again with getById.
                if(fieldName.equals(uniqueColumnName)){
                    document.addField("id", tmp.getValue());
                    setUniqueKey = true;
                }
            }
            if(!setUniqueKey){
                // Without a unique column the id is a random UUID in upper case with its hyphens
                // removed, 32 characters, so re-indexing such a model adds a new document each
                // time.
                document.addField("id", UUID.randomUUID().toString().toUpperCase().replaceAll("-", ""));
            }
            docs.add(document);
        }

        return docs;
    }

    /**
     * commit the inputDocument.use the SolrClient to index these documents to solr
     * @param collectionName
     * @param documentList
     * @return status of the commit response, -1 on error
     */
    private int commitIndexDocuments(String collectionName, List<SolrInputDocument> documentList) {
        // Adds the documents and commits the collection, returning the commit status or -1 when
        // either step throws; the documents are serialized into the log only when debug logging is
        // enabled or an error occurs.
        int result = -1;
        try {
            // The add alone does not make the documents searchable; the commit on the next line
            // does.
            solrClient.add(collectionName,documentList);
            UpdateResponse response = solrClient.commit(collectionName);
            //TODO: check update response status
            result = response.getStatus();
            
            if (log.isDebugEnabled()) {
                log.debug(String.format("Commit documents finished, CollectionName: %-35s; Documents: %s",
                        collectionName,
                        BusinessObjectsSerializer.serialize(documentList)));
            }
            
        } catch (SolrServerException | IOException e) {
            // The error is logged with the serialized documents and not rethrown, so create and
            // its async forms finish normally even when indexing fails.
            log.error(String.format("Commit documents error, CollectionName: %-35s; Documents: %s",
                    collectionName,
                    BusinessObjectsSerializer.serialize(documentList)),
                    e);
            e.printStackTrace();
        }
        return result;
    }

}
