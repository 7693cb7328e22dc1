package com.ai.bss.global.index.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.util.FileSystemUtils;

/**
 * The caller's Spring configuration: it scans the repository package, turns @Async on and hands the
 * repository a SolrClient, here solr-core's EmbeddedSolrServer on a copy of the stand-in Solr home
 * stubs/solr in a temporary folder.
 */
@Configuration
@ComponentScan("com.ai.bss.global.index.repository")
@EnableAsync
public class ExampleConfig {

    @Bean
    public SolrClient solrClient() throws IOException {
        Path home = Files.createTempDirectory("solr-home");
        FileSystemUtils.copyRecursively(Paths.get("stubs", "solr"), home);
        return new EmbeddedSolrServer(home, Account.INDEX);
    }
}
